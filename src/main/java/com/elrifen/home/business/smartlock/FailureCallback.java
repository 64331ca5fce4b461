/*
 * RequestCallback that passes a failed request to the wrapped Converter and does nothing on
 * success. A null Converter drops the failure.
 */
package com.elrifen.home.business.smartlock;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;

public final class FailureCallback extends SmartLockBase.RequestCallback {
    public final Converter callback;

    public FailureCallback(LockController controller, Converter callback) {
        controller.super();
        this.callback = callback;
    }

    @Override
    public final void onRequestFailed(AlfredError error) {
        if (this.callback != null) {
            this.callback.onFail(error);
        }
    }

    @Override
    public final void onRequestSucceeded() {
    }
}
