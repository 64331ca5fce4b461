/*
 * Completes the Wi-Fi inside-lock command. On success it records the new value in the lock's ext,
 * hands that value to statusCallback on the UI thread and hides the loading view. On error it
 * hides loading and shows an indefinite failure snackbar.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.kdslock.KdsLockInsideLockActivity;
import com.elrifen.jni.callback.BaseCallback;
import com.elrifen.jni.util.SnackbarUtils;

public final class InsideLockSetCallback extends BaseCallback {
    public final KdsLockInsideLockActivity activity;
    public final boolean insideLock;

    public InsideLockSetCallback(KdsLockInsideLockActivity activity, boolean insideLock) {
        this.activity = activity;
        this.insideLock = insideLock;
    }

    @Override
    public final void onSuccess() {
        activity.lock.getExt().setInsideLock(insideLock);
        // argument is set before the runnable is posted, so the runnable reads this reply's value.
        activity.statusCallback.argument = insideLock;
        activity.runOnUiThread(activity.statusCallback);
        activity.loading.hide();
    }

    @Override
    public final void onError(AlfredError error) {
        activity.loading.hide();
        SnackbarUtils.showIndefinite(R.string.lock_inside_failed, activity.contentView);
    }
}
