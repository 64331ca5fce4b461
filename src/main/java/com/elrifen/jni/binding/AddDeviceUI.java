/*
 * Callbacks a host screen implements so add-device steps can read its step state and show text,
 * info, warnings and errors.
 */
package com.elrifen.jni.binding;

/**
 * 绑定设备UI接口
 */
public interface AddDeviceUI {
    String getStringResource();

    int getStepIndex();

    void showText(String text);

    void showInfo(Object... objects);

    void showWarning(Object... objects);

    void showError(Object... objects);
}
