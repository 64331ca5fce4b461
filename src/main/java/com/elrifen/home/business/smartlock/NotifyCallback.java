package com.elrifen.home.business.smartlock;

import com.elrifen.autounlock.ActionCallback;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;

/**
 * Relays every notify of its command to the converter; it stays registered until the caller
 * removes the handler, so replies spread over several frames all arrive.
 */
public final class NotifyCallback implements ActionCallback {
    public final LockController controller;
    public final Converter callback;

    public NotifyCallback(LockController controller, Converter callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final void onError(byte cmd, AlfredError error) {
        controller.warn("NotifyCallback onAbnormal(%s)", error.toDescription());
        if (callback != null) callback.onFail(error);
    }

    @Override
    public final void onData(byte cmd, byte[] data) {
        if (callback != null) callback.onSucc(data);
    }
}
