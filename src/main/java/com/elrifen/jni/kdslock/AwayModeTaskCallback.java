/*
 * A payload-less callback for an away-mode change made from the lock fragment. Success stores the
 * state, runs the fragment's awayModeRunnable with it and hides the waiting dialog. Failure hides
 * the dialog and shows a snackbar. Unlike the byte-array callback, it reports no "leavemode"
 * event.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.ChunkedLogger;
import com.elrifen.jni.callback.BaseCallback;
import com.elrifen.jni.util.SnackbarUtils;

public final class AwayModeTaskCallback extends BaseCallback {
    public final KdsLockFragment activity;
    public final boolean awayModeEnabled;

    public AwayModeTaskCallback(KdsLockFragment activity, boolean awayModeEnabled) {
        this.activity = activity;
        this.awayModeEnabled = awayModeEnabled;
    }

    @Override
    public void onSuccess() {
        activity.lock.getExt().setAwayMode(awayModeEnabled);
        activity.awayModeRunnable.argument = awayModeEnabled;
        ChunkedLogger.runOnMain(activity.awayModeRunnable);
        activity.waitingDialog.hide();
    }

    @Override
    public void onError(AlfredError error) {
        activity.waitingDialog.hide();
        SnackbarUtils.showIndefinite(R.string.lock_away_mode_failed, activity.rootView);
    }
}
