/*
 * Adapts an UnlockCallback to a ResultCallback: success bytes go to onSucc and failures to onFail,
 * and a null delegate drops both.
 */
package com.elrifen.autounlock;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.ResultCallback;

public final class CallbackForwarder implements UnlockCallback {

    public final ResultCallback delegate;

    public CallbackForwarder(ResultCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(byte[] result) {
        // Both methods lock on this forwarder, so a success and a failure never run their delegate
        // calls at the same time.
        synchronized (this) {
            if (delegate != null) delegate.onSucc(result);
        }
    }

    @Override
    public void onFail(AlfredError errInfo) {
        synchronized (this) {
            if (delegate != null) delegate.onFail(errInfo);
        }
    }

}
