/*
 * Reports the Wi-Fi key-add result to the key screen after hiding the loading indicator. Success
 * sets the result through finishWithResult, and failure passes the error description to
 * onCreateFailed.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.callback.BaseCallback;

public final class KeyTaskCallback extends BaseCallback {
    public final KdsLockKeyBaseActivity activity;

    public KeyTaskCallback(KdsLockKeyBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.loading.hide();
        activity.finishWithResult();
    }

    @Override
    public void onError(AlfredError error) {
        activity.loading.hide();
        activity.onCreateFailed(error.toDescription());
    }
}
