/*
 * Runnable that copies the lock's stored model number into the modelNumberView description of the
 * activity held by a ModelNumberCallback.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.ui.kdslock.KdsLockInfoActivity;

public final class UpdateDescriptionTask implements Runnable {
    public final ModelNumberCallback callback;

    public UpdateDescriptionTask(ModelNumberCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        KdsLockInfoActivity activity = this.callback.activity;
        activity.modelNumberView.setDescription(activity.lock.getExt().getModelNumber());
    }
}
