/*
 * Runnable that shows the lock's stored hardware version as the description of the info activity's
 * hardware row, reaching the activity through its callback.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.ui.kdslock.KdsLockInfoActivity;

public final class HardwareVersionTask implements Runnable {
    public final HardwareVersionCallback callback;

    public HardwareVersionTask(final HardwareVersionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        final KdsLockInfoActivity activity = callback.activity;
        activity.hardwareView.setDescription(activity.lock.getExt().getHardwareVer());
    }
}
