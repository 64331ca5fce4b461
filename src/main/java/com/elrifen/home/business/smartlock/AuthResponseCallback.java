/*
 * Notification handler for the lock's authentication reply. It takes the 16 bytes at offset 4 of
 * the frame, asks the controller's SessionKeyAuthenticator to check them, and reports the result
 * to the wrapped Converter. Errors on the notify path pass straight through, and a null Converter
 * silences every outcome.
 */
package com.elrifen.home.business.smartlock;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;

public final class AuthResponseCallback extends SmartLockBase.NotifyCallback {
    public final LockController controller;

    public final Converter callback;

    public AuthResponseCallback(LockController controller, Converter callback) {
        // NotifyCallback is an inner class of SmartLockBase and needs an enclosing instance, so
        // the controller is passed as that instance.
        controller.super();
        this.controller = controller;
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
        byte[] taken = new byte[16];
        // Bytes 4 through 19 are read, so a frame shorter than 20 bytes makes arraycopy throw.
        System.arraycopy(data, 4, taken, 0, taken.length);
        boolean success = this.controller.connector.authenticate(taken);
        if (success) {
            if (this.callback != null) {
                // The token is read from the connector after authenticate returns, not captured
                // before the check.
                this.callback.onSucc(this.controller.connector.sessionToken);
            }
        } else {
            if (this.callback != null) {
                this.callback.onFail(AlfredError.RESPONSE_ILLEGAL_FORMAT);
            }
        }
    }
}
