/*
 * Converter that finishes the authentication step of a lock connection. On success it reports the
 * lock manager's current device as connected. On failure it tells the controller's listener, if
 * one is set, and then disconnects.
 */
package com.elrifen.home.business.smartlock;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;

public final class AuthCallback implements Converter {
    public final LockController controller;

    public AuthCallback(LockController controller) {
        this.controller = controller;
    }

    @Override
    public final void onSucc(Object password3) {
        this.controller.trace("We got password3");
        this.controller.trace("Bounded device do authentication success finally!");
        this.controller.onConnected(this.controller.lockManager.device);
    }

    @Override
    public final void onFail(Object exception) {
        // The failure value is cast to AlfredError, so passing any other type throws
        // ClassCastException before anything is reported.
        AlfredError error = (AlfredError) exception;
        this.controller.error("Bounded device do authentication failed!");
        if (this.controller.listener != null) {
            this.controller.listener.onConnectFailed(this.controller.lockManager.device, error);
        }
        // The disconnect runs whether or not a listener was there to be told.
        this.controller.disconnect();
    }
}
