/*
 * Finishes an unbind from the basic settings screen: after the HTTP request,
 * KdsLockBasicSettingsActivity.unbindDevice runs with the activity held by the wrapped
 * UnbindCallback.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.ui.kdslock.KdsLockBasicSettingsActivity;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;

public final class BasicSettingsCallback extends ResponseHandler<Object> {
    public final UnbindCallback callback;

    public BasicSettingsCallback(UnbindCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFail(HttpFailure object) {
        KdsLockBasicSettingsActivity.unbindDevice(this.callback.activity);
    }

    @Override
    public final void onSucc(Object object) {
        KdsLockBasicSettingsActivity.unbindDevice(callback.activity);
    }
}
