/*
 * Handles the result of writing a key schedule to a lock: a failure logs the error, closes the
 * loading dialog and shows an indefinite snackbar, and a success updates the key before the screen
 * refreshes.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.kdslock.KdsLockKeyScheduleActivity;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.SnackbarUtils;

public final class SetScheduleCallback implements Converter {
    public final KdsLockKeyScheduleActivity activity;
    /**
     * Assigned to the key only after the write succeeds.
     */
    public final int scheduleID;

    public SetScheduleCallback(KdsLockKeyScheduleActivity activity, int scheduleID) {
        this.activity = activity;
        this.scheduleID = scheduleID;
    }

    @Override
    public final void onFail(Object object) {
        AlfredError error = (AlfredError) object;
        Object[] args = new Object[1];
        args[0] = error.toDescription();
        activity.printFormattedBuffered("doSetSchedule failed!(%s)", args);
        activity.loading.dismissDialog();
        SnackbarUtils.showIndefinite(R.string.lock_key_schedule_error, activity.contentView);
    }

    @Override
    public final void onSucc(Object object) {
        activity.printLongChunked("doSetSchedule success");
        // The schedule stored on the key is rebuilt from the fragment at this point, not taken
        // from what was sent.
        activity.lockKey.setSchedule(activity.scheduleFragment.buildSchedule());
        activity.lockKey.setScheduleID(scheduleID);
        // ML2 locks that are not DB2S reload their keys at once; every other lock posts
        // userCallback with TRUE after 500 ms.
        if ((activity.lock.isDeviceML2()) && (activity.lock.isDeviceDB2S() == false)) {
            BaseTaskActivity.post(activity.loadKeysTask);
        } else {
            activity.userCallback.argument = Boolean.TRUE;
            BaseTaskActivity.postDelayed(500L, activity.userCallback);
        }
    }
}
