/*
 * Handles the firmware-version read for the lock info screen. On success it stores the
 * ASCII-decoded reply on the lock and records it as a pending change. On failure it stores
 * nothing, and in both cases it posts a follow-up task.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.kdslock.KdsLockInfoActivity;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.AppUtils;

public final class FirmwareVersionCallback implements Converter {
    public final KdsLockInfoActivity activity;

    public FirmwareVersionCallback(final KdsLockInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSucc(Object res) {
        byte[] payload = (byte[]) res;
        final String version = AppUtils.bytesToAscii(payload);
        activity.lock.getExt().setFirmwareVer(version);
        // Stored under "fwversion", read back from the lock extension after setting it.
        activity.pendingChanges.put("fwversion", activity.lock.getExt().getFirmwareVer());
        // The description update is posted before the next read, so both run in that order on the
        // posted queue.
        BaseTaskActivity.post(new UpdateDescriptionTask2(this));
        BaseTaskActivity.post(new ReadHardwareVersionRunnable(this));
    }

    @Override
    public final void onFail(Object res) {
        AlfredError error = (AlfredError) res;
        BaseTaskActivity.post(new ReadHardwareVersionTask(this));
    }
}
