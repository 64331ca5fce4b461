/*
 * Handles the lock's software version reply. The bytes are read as ASCII, stored in the lock's ext
 * and recorded in pendingChanges under softversion. Two runnables are then posted, one to update
 * the version and one to open the lock info. On failure only a refresh runnable is posted.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.kdslock.KdsLockInfoActivity;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.AppUtils;

public final class SoftwareVersionCallback2 implements Converter {
    public final KdsLockInfoActivity activity;

    public SoftwareVersionCallback2(KdsLockInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSucc(Object result) {
        final String version = AppUtils.bytesToAscii((byte[]) result);
        activity.lock.getExt().setSoftwareVer(version);
        // Reads the version back from ext rather than using version directly, so the recorded
        // change is the value that ext holds.
        activity.pendingChanges.put("softversion", activity.lock.getExt().getSoftwareVer());
        BaseTaskActivity.post(new UpdateSoftwareVersionRunnable(this));
        BaseTaskActivity.post(new OpenLockInfoRunnable(this));
    }

    @Override
    public final void onFail(Object failure) {
        final AlfredError error = (AlfredError) failure;
        BaseTaskActivity.post(new RefreshLockInfoRunnable(this));
    }
}
