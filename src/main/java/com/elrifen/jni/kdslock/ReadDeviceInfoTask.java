/*
 * Runnable that takes the activity from a ModelNumberCallback and reads one more Bluetooth
 * characteristic, named by UUID, from the lock, passing the result to a FirmwareVersionCallback.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.ui.kdslock.KdsLockInfoActivity;

public final class ReadDeviceInfoTask implements Runnable {
    public final ModelNumberCallback callback;

    public ReadDeviceInfoTask(ModelNumberCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        KdsLockInfoActivity activity = callback.activity;
        activity.lockManager.readCharacteristic("00002a26-0000-1000-8000-00805f9b34fb", new FirmwareVersionCallback(activity));
    }
}
