package com.elrifen.jni.binding3;

import com.elrifen.jni.binding.AddDeviceUI;

public interface BindingStateCheck extends AddDeviceUI {

    /**
     * Tells the host whether binding has completed.
     */
    public boolean isBindingDone();
}
