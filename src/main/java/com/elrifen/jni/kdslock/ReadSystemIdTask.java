/*
 * Starts a read of the lock's System ID through the info activity's lockManager. SystemIdCallback
 * handles the reply, and the description and model-number tasks take that callback as their owner.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.ui.kdslock.KdsLockInfoActivity;

public final class ReadSystemIdTask implements Runnable {
    public final KdsLockInfoActivity activity;

    public ReadSystemIdTask(KdsLockInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // GATT System ID characteristic
        activity.lockManager.readCharacteristic("00002a23-0000-1000-8000-00805f9b34fb", new SystemIdCallback(activity));
    }
}
