/*
 * Runnable that shows the lock's software version, read from its ext data, as the description of
 * the owner activity's software view.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.ui.kdslock.KdsLockInfoActivity;

public final class UpdateSoftwareVersionRunnable implements Runnable {
    public UpdateSoftwareVersionRunnable(SoftwareVersionCallback2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        KdsLockInfoActivity activity = owner.activity;
        activity.softwareView.setDescription(activity.lock.getExt().getSoftwareVer());
    }

    public final SoftwareVersionCallback2 owner;
}
