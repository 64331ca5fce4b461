/*
 * When run, reads the lock's hardware revision characteristic through the owner callback's info
 * activity and its lock manager, and passes the reply to a fresh hardware-version callback.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.ui.kdslock.KdsLockInfoActivity;

public final class ReadHardwareVersionTask implements Runnable {
    public final FirmwareVersionCallback owner;

    public ReadHardwareVersionTask(FirmwareVersionCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Each run builds a new callback bound to the same activity.
        KdsLockInfoActivity activity = owner.activity;
        // Hardware Revision String characteristic
        activity.lockManager.readCharacteristic("00002a27-0000-1000-8000-00805f9b34fb",
                new HardwareVersionCallback(activity));
    }
}
