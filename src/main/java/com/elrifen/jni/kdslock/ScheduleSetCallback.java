/*
 * Finishes setting a key schedule once the lock confirms it. Success stores on lockKey the
 * schedule built from the schedule fragment and scheduleId, then either posts loadKeysTask or
 * calls setLockUser with true. An error logs, hides loading and shows the schedule error snackbar
 * without saving anything.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.kdslock.KdsLockKeyScheduleActivity;
import com.elrifen.jni.util.SnackbarUtils;

public final class ScheduleSetCallback extends com.elrifen.jni.callback.BaseCallback {
    public final KdsLockKeyScheduleActivity activity;
    public final int scheduleId;

    public ScheduleSetCallback(KdsLockKeyScheduleActivity activity, int scheduleId) {
        this.activity = activity;
        this.scheduleId = scheduleId;
    }

    @Override
    public final void onSuccess() {
        KdsLockKeyScheduleActivity activity = this.activity;
        activity.printLongChunked("doSetSchedule success");
        // Save schedule data
        activity.lockKey.setSchedule(activity.scheduleFragment.buildSchedule());
        activity.lockKey.setScheduleID(scheduleId);

        // Only ML2 locks that are not DB2S reload keys; every other device, DB2S included, goes
        // through setLockUser. Schedule and ID are already stored on lockKey before either step
        // starts.
        if (activity.lock.isDeviceML2() && !activity.lock.isDeviceDB2S()) {
            BaseTaskActivity.post(activity.loadKeysTask);
        } else {
            KdsLockKeyScheduleActivity.setLockUser(activity, true);
        }
    }

    @Override
    public final void onError(AlfredError argument) {
        KdsLockKeyScheduleActivity activity = this.activity;
        activity.printFormattedBuffered("doSetSchedule failed!(%s)",
                argument.toDescription());
        activity.loading.hide();
        SnackbarUtils.showIndefinite(R.string.lock_key_schedule_error,
                activity.contentView);
    }
}
