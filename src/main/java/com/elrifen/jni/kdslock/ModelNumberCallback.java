/*
 * Step in the lock info screen's read chain. A successful model number read is stored on the lock
 * and recorded in pendingChanges under "modelnum". It is then followed by UpdateDescriptionTask
 * and ReadDeviceInfoTask, each given this callback as holder.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.kdslock.KdsLockInfoActivity;

public final class ModelNumberCallback implements com.elrifen.jni.async.Converter {
    public final KdsLockInfoActivity activity;

    public ModelNumberCallback(KdsLockInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSucc(Object argument) {
        // We got raw response here, it should be converted to a string.
        String modelNumber = com.elrifen.jni.util.AppUtils.bytesToAscii((byte[]) argument);
        KdsLockInfoActivity activity = this.activity;
        activity.lock.getExt().setModelNumber(modelNumber);
        // The value is read back from the ext after the set, so pendingChanges holds whatever
        // setModelNumber kept.
        activity.pendingChanges.put("modelnum", (activity.lock.getExt().getModelNumber()));
        BaseTaskActivity.post(new UpdateDescriptionTask(this));
        BaseTaskActivity.post(new ReadDeviceInfoTask(this));
    }

    @Override
    public final void onFail(Object argument) {
        // Ignore the error and post next task.
        AlfredError err = (AlfredError) argument;
        // On failure the chain goes straight to the firmware revision read, so one failed read
        // does not stop it.
        BaseTaskActivity.post(new ReadFirmwareTask(this));
    }
}
