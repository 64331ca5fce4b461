/*
 * Handles the reply to setting a key's user type on the key-schedule screen. Success logs and
 * posts the screen's loadKeysTask, leaving the loading indicator shown. Failure logs the error,
 * hides the indicator and shows a snackbar.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.kdslock.KdsLockKeyScheduleActivity;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.SnackbarUtils;

public final class ScheduleUserTypeCallback implements Converter<byte[], AlfredError> {
    public final KdsLockKeyScheduleActivity activity;

    public ScheduleUserTypeCallback(KdsLockKeyScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucc(byte[] bytes) {
        activity.printLongChunked("doSetUserType success");
        // Loading is not hidden here, so the posted task starts with the indicator still showing.
        BaseTaskActivity.post(activity.loadKeysTask);
    }

    @Override
    public void onFail(AlfredError error) {
        activity.printFormattedBuffered("doSetUserType failed!(%s)", new Object[]{error.toDescription()});
        activity.loading.hide();
        SnackbarUtils.showIndefinite(R.string.lock_key_schedule_error, activity.contentView);
    }
}
