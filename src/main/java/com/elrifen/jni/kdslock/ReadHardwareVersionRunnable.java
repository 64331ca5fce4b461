/*
 * Runnable that takes the info activity from its owning firmware version callback and asks its
 * lock manager to read the hardware revision characteristic, with the reply going to a new
 * hardware-version callback.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.ui.kdslock.KdsLockInfoActivity;

public final class ReadHardwareVersionRunnable implements Runnable {
    public final FirmwareVersionCallback owner;

    public ReadHardwareVersionRunnable(FirmwareVersionCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The activity is read from the owner each time run is called, not captured when
        // constructed.
        KdsLockInfoActivity activity = owner.activity;
        // Hardware Revision String characteristic
        activity.lockManager.readCharacteristic("00002a27-0000-1000-8000-00805f9b34fb",
                new HardwareVersionCallback(activity));
    }
}
