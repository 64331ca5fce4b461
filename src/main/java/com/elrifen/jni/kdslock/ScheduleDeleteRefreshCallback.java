/*
 * Same delete outcome as ScheduleDeleteCallback, but through a BaseCallback with no payload.
 * Success clears the key's schedule and calls setLockUser with false directly instead of posting a
 * task. An error logs, hides loading and shows the schedule error snackbar.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.kdslock.KdsLockKeyScheduleActivity;

public final class ScheduleDeleteRefreshCallback extends com.elrifen.jni.callback.BaseCallback {
    public final KdsLockKeyScheduleActivity activity;

    public ScheduleDeleteRefreshCallback(KdsLockKeyScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess() {
        KdsLockKeyScheduleActivity activity = this.activity;
        activity.printLongChunked("doDelSchedule success");
        activity.lockKey.clearSchedule();
        // Loading is not hidden here; only the error path hides it.
        KdsLockKeyScheduleActivity.setLockUser(activity, false);
    }

    @Override
    public final void onError(AlfredError argument) {
        KdsLockKeyScheduleActivity activity = this.activity;
        activity.printFormattedBuffered("doDelSchedule failed!(%s)",
                argument.toDescription());
        activity.loading.hide();
        com.elrifen.jni.util.SnackbarUtils.showIndefinite(R.string.lock_key_schedule_error,
                activity.contentView);
    }
}
