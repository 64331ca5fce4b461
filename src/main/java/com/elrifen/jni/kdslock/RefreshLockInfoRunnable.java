/*
 * Runnable whose run calls KdsLockInfoActivity.saveEditedInfo on its owner's activity, the same
 * call that OpenLockInfoRunnable makes.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.ui.kdslock.KdsLockInfoActivity;

public final class RefreshLockInfoRunnable implements Runnable {
    public RefreshLockInfoRunnable(SoftwareVersionCallback2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        KdsLockInfoActivity.saveEditedInfo(owner.activity);
    }

    public final SoftwareVersionCallback2 owner;
}
