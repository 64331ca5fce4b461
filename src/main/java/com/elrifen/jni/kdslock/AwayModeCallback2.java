/*
 * Handles the result of an away-mode command sent from the away-mode screen. A failure closes the
 * loading dialog and shows a snackbar that stays until dismissed. A success stores the requested
 * mode on the lock, refreshes the switch on the UI thread, uploads the value and closes the
 * dialog.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.kdslock.KdsLockAwayModeActivity;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.SnackbarUtils;

import java.util.HashMap;

public final class AwayModeCallback2 implements Converter {
    public final KdsLockAwayModeActivity activity;
    /**
     * The mode that was requested. It becomes the lock's stored state only in onSucc.
     */
    public final boolean awayMode;

    public AwayModeCallback2(KdsLockAwayModeActivity activity, boolean awayMode) {
        this.activity = activity;
        this.awayMode = awayMode;
    }

    @Override
    public void onFail(Object obj) {
        var ex = (AlfredError) obj;
        var act = activity;
        act.loading.dismiss();
        SnackbarUtils.showIndefinite(R.string.lock_away_mode_failed, act.contentView);
    }

    @Override
    public void onSucc(Object obj) {
        @SuppressWarnings("unused")
        var cmd = (byte[]) obj;
        var act = activity;
        var awayModeEnable = awayMode;
        act.lock.getExt().setAwayMode(awayModeEnable);
        // The shared updater carries its value in this field, so the field is set before the
        // updater is posted to the UI thread.
        act.switchUpdater.argument = awayModeEnable;
        act.runOnUiThread(act.switchUpdater);
        var params = new HashMap<String, Object>();
        // The server gets a number rather than a boolean: true is sent as 1, false as 0.
        params.put("leavemode", awayModeEnable ? 1 : 0);
        act.uploadLockInfo(act.lock.getDid(), params);
        act.loading.dismiss();
    }
}
