/*
 * RequestCallback that checkParamInfo uses for its write. A failure goes to the wrapped Converter,
 * success does nothing, and a null Converter drops the failure. It behaves the same as
 * FailureCallback.
 */
package com.elrifen.home.business.smartlock;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;

public final class ParamInfoErrorCallback extends SmartLockBase.RequestCallback {
    public final Converter callback;

    public ParamInfoErrorCallback(LockController controller, Converter callback) {
        // The controller is the enclosing instance that the inner RequestCallback needs.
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
