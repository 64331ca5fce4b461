/*
 * Posted by SystemIdCallback when the system ID read fails. It starts the model number read
 * through the info activity's lock manager, so the read sequence carries on without a system ID.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.ui.kdslock.KdsLockInfoActivity;

public final class InfoRefreshRunnable implements Runnable {
    public final SystemIdCallback holder;

    public InfoRefreshRunnable(SystemIdCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        var act = holder.activity;
        // Model Number String characteristic
        act.lockManager.readCharacteristic("00002a24-0000-1000-8000-00805f9b34fb", new ModelNumberCallback(act));
    }
}
