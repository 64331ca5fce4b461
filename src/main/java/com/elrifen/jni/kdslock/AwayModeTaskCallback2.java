/*
 * Handles the Wi-Fi away-mode request that the away-mode switch listener sends after it has
 * reverted the switch. Success stores the new state on the lock, then runs the screen's
 * switchUpdater on the UI thread with that state as its argument. Failure hides the loading
 * indicator and shows a snackbar, leaving the switch reverted.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.kdslock.KdsLockAwayModeActivity;
import com.elrifen.jni.callback.BaseCallback;
import com.elrifen.jni.util.SnackbarUtils;

public final class AwayModeTaskCallback2 extends BaseCallback {
    public final KdsLockAwayModeActivity activity;
    public final boolean awayModeEnabled;

    public AwayModeTaskCallback2(KdsLockAwayModeActivity activity, boolean awayModeEnabled) {
        this.activity = activity;
        this.awayModeEnabled = awayModeEnabled;
    }

    @Override
    public void onSuccess() {
        activity.lock.getExt().setAwayMode(awayModeEnabled);
        activity.switchUpdater.argument = awayModeEnabled;
        activity.runOnUiThread(activity.switchUpdater);
        activity.loading.hide();
    }

    @Override
    public void onError(AlfredError error) {
        activity.loading.hide();
        SnackbarUtils.showIndefinite(R.string.lock_away_mode_failed, activity.contentView);
    }
}
