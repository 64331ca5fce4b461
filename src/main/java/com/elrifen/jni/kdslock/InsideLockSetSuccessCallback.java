/*
 * Handles the converted result of an inside-lock change. On success it stores the new value in the
 * lock's ext and refreshes the switch through statusCallback on the UI thread. It then uploads the
 * value for the lock's did via uploadLockInfo and hides loading. On failure it hides loading and
 * shows an indefinite failure snackbar.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.kdslock.KdsLockInsideLockActivity;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.SnackbarUtils;

import java.util.HashMap;

public final class InsideLockSetSuccessCallback implements Converter {
    public final KdsLockInsideLockActivity activity;
    public final boolean insideLock;

    public InsideLockSetSuccessCallback(KdsLockInsideLockActivity activity, boolean insideLock) {
        this.activity = activity;
        this.insideLock = insideLock;
    }

    @Override
    public final void onSucc(Object result) {
        byte[] arg = (byte[]) result;
        activity.lock.getExt().setInsideLock(insideLock);
        activity.statusCallback.argument = insideLock;
        activity.runOnUiThread(activity.statusCallback);

        // upload inside lock status
        HashMap<String, Object> params = new HashMap<>();
        // The number uploaded under insidelock is 0 when insideLock is true and 1 when it is
        // false.
        params.put("insidelock", insideLock ? 0 : 1);
        activity.uploadLockInfo(activity.lock.getDid(), params);
        activity.loading.hide();
    }

    @Override
    public final void onFail(Object failure) {
        AlfredError error = (AlfredError) failure;
        activity.loading.hide();
        SnackbarUtils.showIndefinite(R.string.lock_inside_failed, activity.contentView);
    }
}
