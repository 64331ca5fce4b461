/*
 * Reads the lock's model number over Bluetooth LE through the info activity's lockManager, and a
 * ModelNumberCallback receives the result. Its owner is the system-ID read callback, which
 * supplies that activity.
 */
package com.elrifen.jni.kdslock;

public final class ReadModelNumberTask implements Runnable {
    public final SystemIdCallback owner;

    public ReadModelNumberTask(SystemIdCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // GATT Model Number String characteristic
        owner.activity.lockManager.readCharacteristic("00002a24-0000-1000-8000-00805f9b34fb",
                new ModelNumberCallback(owner.activity));
    }
}
