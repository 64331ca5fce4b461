/*
 * Runs after the hardware revision read has failed. It reads the characteristic with this fixed
 * UUID through the activity's lockManager and passes the result to SoftwareVersionCallback2.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.ui.kdslock.KdsLockInfoActivity;

/**
 * Reads the software revision after reading the hardware revision failed
 */
public final class ReadRevisionRetryRunnable implements Runnable {
    public final HardwareVersionCallback callback;

    public ReadRevisionRetryRunnable(HardwareVersionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The activity comes from the callback that posted this runnable.
        KdsLockInfoActivity activity = callback.activity;
        activity.lockManager.readCharacteristic("00002a28-0000-1000-8000-00805f9b34fb",
                new SoftwareVersionCallback2(activity));
    }
}
