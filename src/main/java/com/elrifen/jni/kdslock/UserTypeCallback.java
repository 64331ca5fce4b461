/*
 * Handles the result of setting a key's user type on the key schedule screen. Failure logs the
 * error, closes the loading dialog and shows a snackbar that stays until dismissed. Success logs
 * and posts the activity's key-loading task.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.kdslock.KdsLockKeyScheduleActivity;
import com.elrifen.jni.callback.BaseCallback;
import com.elrifen.jni.util.SnackbarUtils;

public final class UserTypeCallback extends BaseCallback {
    public final KdsLockKeyScheduleActivity activity;

    public UserTypeCallback(KdsLockKeyScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(AlfredError ex) {
        var act = activity;
        act.printFormattedBuffered("doSetUserType failed!(%s)", ex.toDescription());
        act.loading.dismiss();
        SnackbarUtils.showIndefinite(R.string.lock_key_schedule_error, act.contentView);
    }

    @Override
    public void onSuccess() {
        var act = activity;
        act.printLongChunked("doSetUserType success");
        // Unlike onError, this path leaves the loading dialog open.
        BaseTaskActivity.post(act.loadKeysTask);
    }
}
