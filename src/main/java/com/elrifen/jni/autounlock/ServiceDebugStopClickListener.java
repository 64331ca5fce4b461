/*
 * Click handler that makes the debug activity send its config to the service with code 4.
 */
package com.elrifen.jni.autounlock;

import android.view.View;

import com.elrifen.home.ui.autounlock.AutoUnlockServiceDebugActivity;

public final class ServiceDebugStopClickListener implements View.OnClickListener {
    public final AutoUnlockServiceDebugActivity activity;

    public ServiceDebugStopClickListener(AutoUnlockServiceDebugActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int defaultCode = AutoUnlockServiceDebugActivity.DEFAULT_CODE;
        // Same path as the start listener, which passes 2 instead.
        this.activity.sendConfigToService(4);
    }
}
