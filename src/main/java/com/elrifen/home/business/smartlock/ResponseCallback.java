/*
 * General NotifyCallback that passes a reply frame to the wrapped Converter's onSucc and a notify
 * error to its onFail. It does nothing when no Converter is set. It behaves the same as
 * ParamInfoResultCallback and is tied to no command number here.
 */
package com.elrifen.home.business.smartlock;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;

public final class ResponseCallback extends SmartLockBase.NotifyCallback {
    public final Converter callback;

    public ResponseCallback(LockController controller, Converter callback) {
        // The controller is the enclosing instance required by the inner NotifyCallback.
        controller.super();
        this.callback = callback;
    }

    @Override
    public final void onError(AlfredError error) {
        if (this.callback != null) {
            this.callback.onFail(error);
        }
    }

    @Override
    public final void onData(byte[] data) {
        if (this.callback != null) {
            this.callback.onSucc(data);
        }
    }
}
