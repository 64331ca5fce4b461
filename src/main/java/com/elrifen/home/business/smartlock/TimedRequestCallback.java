/*
 * Wraps the Converter given to sendRequest, which queues it with a 5000 timeout: onSuccess
 * forwards the bytes to onSucc and onFail forwards the error. Both run under this instance's lock
 * and are skipped when the Converter is null.
 */
package com.elrifen.home.business.smartlock;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;
import com.elrifen.autounlock.UnlockCallback;

/**
 * BLE lock request handle, request is timed
 */
public final class TimedRequestCallback implements UnlockCallback {
    public final Converter callback;

    public TimedRequestCallback(Converter callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(byte[] data) {
        synchronized (this) {
            if (callback != null) {
                callback.onSucc(data);
            }
        }
    }

    @Override
    public void onFail(AlfredError error) {
        synchronized (this) {
            if (callback != null) {
                callback.onFail(error);
            }
        }
    }
}
