/*
 * Receives the result of reading the lock's system ID for the info screen. On success it stores
 * the bytes on the lock extension, records their string form under "systemId" in the activity's
 * pending changes and posts two follow-up tasks. On failure it posts a runnable that goes straight
 * to reading the model number.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.kdslock.KdsLockInfoActivity;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.AppUtils;

public final class SystemIdCallback implements Converter {
    public final KdsLockInfoActivity activity;

    public SystemIdCallback(KdsLockInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(Object obj) {
        @SuppressWarnings("unused")
        var ex = (AlfredError) obj;
        BaseTaskActivity.post(new InfoRefreshRunnable(this));
    }

    @Override
    public void onSucc(Object obj) {
        var cmd = (byte[]) obj;
        var act = activity;
        AppUtils.bytesToHex(cmd);
        act.lock.getExt().setSystemID(cmd);
        act.pendingChanges.put("systemId", act.lock.getExt().getSystemIDString());
        BaseTaskActivity.post(new InfoDescriptionTask(this));
        BaseTaskActivity.post(new ReadModelNumberTask(this));
    }
}
