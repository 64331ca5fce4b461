package com.elrifen.jni.kdslock;

import com.elrifen.home.model.QuitSharingResponse;
import com.elrifen.home.ui.kdslock.KdsLockBasicSettingsActivity;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.util.SnackbarUtils;

/**
 * Result of leaving a shared lock: on success the lock is removed locally and the screen exits.
 */
public final class SharedStatusCallback extends com.elrifen.jni.callback3.ResponseHandler<QuitSharingResponse> {
    public final KdsLockBasicSettingsActivity activity;

    public SharedStatusCallback(KdsLockBasicSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSucc(QuitSharingResponse argument) {
        activity.removeAndExit();
    }

    @Override
    public final void onFail(HttpFailure argument) {
        HttpFailure response = (HttpFailure) argument;
        activity.loading.hide();
        SnackbarUtils.showMessage(activity.contentView, response.message, -1);
    }
}
