package com.elrifen.jni.kdslock;

/**
 * Host for actions that need a confirm dialog and the target's ID.
 */
public interface ActionCallback {
    /**
     * Two runnables are passed; which button runs which is left to the implementation.
     */
    void showConfirm(String text, boolean danger, Runnable one, Runnable two, boolean shouldShowNetworkState);
    String getID();
}
