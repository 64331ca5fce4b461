/*
 * Adapts a Converter to UnlockCallback, forwarding success bytes to onSucc and errors to onFail,
 * and skipping either when no Converter was given.
 */
package com.elrifen.home.business.smartlock;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;
import com.elrifen.autounlock.UnlockCallback;

public final class PlainRequestCallback implements UnlockCallback {
    public final Converter callback;
    

    public PlainRequestCallback(Converter callback) {
       this.callback = callback;
       
    }

    @Override
    public void onSuccess(byte[] data) {
        // Locking on this instance keeps a success and a failure arriving on different threads
        // from running the Converter at the same time.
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
