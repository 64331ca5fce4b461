/*
 * Handles the raw reply to deleting a key schedule. Success clears the schedule on the activity's
 * lockKey and posts the shared userCallback with argument false. Failure logs the error
 * description, hides loading and shows an indefinite schedule error snackbar, leaving the schedule
 * untouched.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.kdslock.KdsLockKeyScheduleActivity;

public final class ScheduleDeleteCallback implements com.elrifen.jni.async.Converter {
    public final KdsLockKeyScheduleActivity activity;

    public ScheduleDeleteCallback(KdsLockKeyScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSucc(Object argument) {
        // We got raw response here, currently we just ignore it.
        byte[] response = (byte[]) argument;

        final KdsLockKeyScheduleActivity activity = this.activity;
        activity.printLongChunked("doDelSchedule success");
        // The local schedule is cleared before userCallback is posted, so that step sees the key
        // without one.
        activity.lockKey.clearSchedule();
        activity.userCallback.argument = false;
        BaseTaskActivity.post(activity.userCallback);
    }

    @Override
    public final void onFail(Object argument) {
        AlfredError err = (AlfredError) argument;
        KdsLockKeyScheduleActivity activity = this.activity;
        activity.printFormattedBuffered("doDelSchedule failed!(%s)",
                err.toDescription());
        activity.loading.hide();
        com.elrifen.jni.util.SnackbarUtils.showIndefinite(R.string.lock_key_schedule_error,
                activity.contentView);
    }
}
