/*
 * Handles the auto-lock result as a BaseCallback with no payload. Success hides the loading
 * indicator, stores the value locally and posts the view refresh, but uploads nothing. Failure
 * hides the indicator and shows an indefinite snackbar.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.AutoLockValue;
import com.elrifen.home.ui.kdslock.KdsLockAutoLockActivity;
import com.elrifen.jni.callback.BaseCallback;
import com.elrifen.jni.util.SnackbarUtils;

public final class AutoLockTaskCallback extends BaseCallback {
    public final KdsLockAutoLockActivity activity;
    public final AutoLockValue autoLockValue;

    public AutoLockTaskCallback(KdsLockAutoLockActivity activity, AutoLockValue autoLockValue) {
        this.activity = activity;
        this.autoLockValue = autoLockValue;
    }

    @Override
    public void onSuccess() {
        activity.loading.hide();
        activity.lock.getExt().setAutoLock(autoLockValue);
        // The activity refreshes its auto-lock UI from the value just stored.
        BaseTaskActivity.post(activity::refreshViews);
    }

    @Override
    public void onError(AlfredError error) {
        // On error the lock's stored auto-lock value is left as it was, and no refresh is posted.
        activity.loading.hide();
        SnackbarUtils.showIndefinite(R.string.lock_auto_lock_failed, activity.getContentView());
    }
}
