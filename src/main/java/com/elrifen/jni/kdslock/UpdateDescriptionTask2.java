/*
 * Runnable built with FirmwareVersionCallback as holder; it copies the lock's stored firmware
 * version into the firmware view's description on the info activity.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.ui.kdslock.KdsLockInfoActivity;

public final class UpdateDescriptionTask2 implements Runnable {
    public final FirmwareVersionCallback holder;

    public UpdateDescriptionTask2(FirmwareVersionCallback holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        KdsLockInfoActivity activity = holder.activity;
        activity.firmwareView.setDescription(activity.lock.getExt().getFirmwareVer());
    }
}
