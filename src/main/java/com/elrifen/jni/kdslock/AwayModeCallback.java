/*
 * Handles the lock's reply to an away-mode change made from the lock fragment. On success it
 * stores the new state on the lock, runs the fragment's awayModeRunnable with it, reports
 * "leavemode" as 1 or 0 and hides the waiting dialog. On failure it hides the dialog and shows a
 * snackbar.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.ChunkedLogger;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.SnackbarUtils;

import java.util.HashMap;

public final class AwayModeCallback implements Converter<byte[], AlfredError> {
    public final KdsLockFragment activity;
    public final boolean awayModeEnabled;

    public AwayModeCallback(KdsLockFragment activity, boolean awayModeEnabled) {
        this.activity = activity;
        this.awayModeEnabled = awayModeEnabled;
    }

    @Override
    public void onSucc(byte[] bytes) {
        activity.lock.getExt().setAwayMode(awayModeEnabled);
        // The runnable is one shared instance, so its argument must be set before each run, and a
        // later call overwrites it.
        activity.awayModeRunnable.argument = awayModeEnabled;
        ChunkedLogger.runOnMain(activity.awayModeRunnable);
        HashMap<String, Object> map = new HashMap<>();
        map.put("leavemode", awayModeEnabled ? 1 : 0);
        activity.reportEvent(activity.lock.getDid(), map);
        activity.waitingDialog.hide();
    }

    @Override
    public void onFail(AlfredError error) {
        activity.waitingDialog.hide();
        SnackbarUtils.showIndefinite(R.string.lock_away_mode_failed, activity.rootView);
    }
}
