/*
 * Runs after the hardware revision was read successfully. It reads the characteristic with this
 * fixed UUID and hands the result to SoftwareVersionCallback2.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.ui.kdslock.KdsLockInfoActivity;

/**
 * Reads the software revision after the hardware revision was read
 */
public final class ReadSoftwareRevisionRunnable implements Runnable {
    public final HardwareVersionCallback callback;

    public ReadSoftwareRevisionRunnable(HardwareVersionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        KdsLockInfoActivity activity = callback.activity;
        // The UUID and callback are identical to those in ReadRevisionRetryRunnable, so both paths
        // end in the same read.
        activity.lockManager.readCharacteristic("00002a28-0000-1000-8000-00805f9b34fb",
                new SoftwareVersionCallback2(activity));
    }
}
