/*
 * Handles the lock's reply to a new auto-lock value from the auto-lock screen. On success it hides
 * the loading indicator, stores the value on the lock's extension data, uploads it under
 * "autolock" and posts a view refresh. On failure it hides the indicator and shows an indefinite
 * snackbar.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.AutoLockValue;
import com.elrifen.home.ui.kdslock.KdsLockAutoLockActivity;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.SnackbarUtils;

import java.util.Collections;

public final class AutoLockSetCallback implements Converter<byte[], AlfredError> {
    public final KdsLockAutoLockActivity activity;
    public final AutoLockValue autoLockValue;

    public AutoLockSetCallback(KdsLockAutoLockActivity activity, AutoLockValue autoLockValue) {
        this.activity = activity;
        this.autoLockValue = autoLockValue;
    }

    @Override
    public void onSucc(byte[] bytes) {
        activity.loading.hide();
        activity.lock.getExt().setAutoLock(autoLockValue);
        // The value is uploaded as its enum ordinal, so reordering the AutoLockValue constants
        // changes what the server receives.
        activity.uploadLockInfo(activity.lock.getDid(),
                Collections.singletonMap("autolock", autoLockValue.ordinal()));
        // The activity refreshes its auto-lock display.
        BaseTaskActivity.post(activity::refreshViews);
    }

    @Override
    public void onFail(AlfredError error) {
        activity.loading.hide();
        SnackbarUtils.showIndefinite(R.string.lock_auto_lock_failed, activity.getContentView());
    }
}
