/*
 * Handles the result of deleting a key's schedule. Failure reports the same delete-failed message
 * as a key delete. Success hands scheduleIndex and keyIndex, in that order, to the activity's
 * deleteCodeCallback as its params and then posts it.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.AppUtils;

public final class DeleteScheduleCallback implements Converter {
    public DeleteScheduleCallback(LockKeysActivity presenter, int keyIndex, int scheduleIndex) {
        this.presenter = presenter;
        this.keyIndex = keyIndex;
        this.scheduleIndex = scheduleIndex;
    }

    @Override
    public void onFail(Object result) {
        AlfredError error = (AlfredError)result;
        LockKeysActivity.reportError(presenter, AppUtils.getString(R.string.lock_key_delete_failed_tmpl, presenter.describeIndex(keyIndex)));
    }

    @Override
    public void onSucc(Object result) {
        byte[] data = (byte[])result;

        presenter.printFormattedChunked("# Delete %s schedule successfully", presenter.describeIndex(keyIndex));
        // Run the follow-up delete callback after 500 ms.
        presenter.deleteCodeCallback.params = new Integer[]{ scheduleIndex, keyIndex };
        // The shared callback object carries the indexes, so a second schedule delete within the
        // 500 ms would replace them before the first one runs.
        BaseTaskActivity.postDelayed(500, presenter.deleteCodeCallback);
    }

    public final int scheduleIndex;
    public final int keyIndex;
    public final LockKeysActivity presenter;
}
