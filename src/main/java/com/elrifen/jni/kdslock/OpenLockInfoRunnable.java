/*
 * Runnable that, when run, calls KdsLockInfoActivity.saveEditedInfo on the activity held by its
 * owner.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.ui.kdslock.KdsLockInfoActivity;

public final class OpenLockInfoRunnable implements Runnable {
    public OpenLockInfoRunnable(SoftwareVersionCallback2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        KdsLockInfoActivity.saveEditedInfo(owner.activity);
    }

    public final SoftwareVersionCallback2 owner;
}
