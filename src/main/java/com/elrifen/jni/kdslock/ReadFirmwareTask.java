/*
 * Runnable that continues ModelNumberCallback's chain by reading the firmware revision
 * characteristic through the activity's lock manager, with FirmwareVersionCallback taking the
 * reply.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.ui.kdslock.KdsLockInfoActivity;

public final class ReadFirmwareTask implements Runnable {
    public final ModelNumberCallback holder;

    public ReadFirmwareTask(ModelNumberCallback holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        KdsLockInfoActivity activity = holder.activity;
        // Firmware revision string characteristic
        activity.lockManager.readCharacteristic("00002a26-0000-1000-8000-00805f9b34fb",
                new FirmwareVersionCallback(activity));
    }
}
