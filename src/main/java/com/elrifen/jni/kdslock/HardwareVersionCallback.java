/*
 * Handles the lock's reply to a hardware revision read. On success the bytes are decoded as ASCII,
 * stored on the lock and queued as a pending change, and then two follow-up runnables are posted.
 * On failure a runnable that reads the software revision is still posted, so the chain goes on
 * either way.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.kdslock.KdsLockInfoActivity;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.AppUtils;

/**
 * Callback when read revision task finished
 */
public final class HardwareVersionCallback implements Converter {
    public final KdsLockInfoActivity activity;

    public HardwareVersionCallback(KdsLockInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSucc(Object data) {
        byte[] datas = (byte[]) data;
        final String result = AppUtils.bytesToAscii(datas);
        activity.lock.getExt().setHardwareVer(result);
        // The value is read back through the getter, so pendingChanges holds whatever the lock
        // model stored under the key "hardversion".
        activity.pendingChanges.put("hardversion", activity.lock.getExt().getHardwareVer());
        // HardwareVersionTask is posted before the software revision read, so it is queued first.
        BaseTaskActivity.post(new HardwareVersionTask(this));
        BaseTaskActivity.post(new ReadSoftwareRevisionRunnable(this));
    }

    @Override
    public final void onFail(Object data) {
        AlfredError error = (AlfredError) data;
        BaseTaskActivity.post(new ReadRevisionRetryRunnable(this));
    }
}
