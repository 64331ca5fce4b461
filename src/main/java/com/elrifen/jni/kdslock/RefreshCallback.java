/*
 * Handles the reply to a key refresh request. On success it applies the pending key changes and
 * then notifies that the keys changed, in that order. On failure it passes the HTTP failure
 * message to LockKeysActivity.reportError.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;

public final class RefreshCallback extends ResponseHandler<Object> {
    public final LockKeysActivity presenter;

    public RefreshCallback(LockKeysActivity presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onFail(HttpFailure failure) {
        String errorMsg = ((HttpFailure) failure).message;
        LockKeysActivity.reportError(presenter, errorMsg);
    }

    @Override
    public final void onSucc(Object response) {
        presenter.applyKeyChanges();
        presenter.notifyKeysChanged();
    }
}
