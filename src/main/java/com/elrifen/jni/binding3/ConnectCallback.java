/*
 * Relays a connect response to the pairing task. Success calls nextStep, and failure posts the
 * HTTP failure's message through PairingTask.postError.
 */
package com.elrifen.jni.binding3;

import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;

public final class ConnectCallback
        extends ResponseHandler {

    public final PairingTask fragment;

    public ConnectCallback(PairingTask fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSucc(Object result) {
        fragment.nextStep();
    }

    @Override
    public void onFail(Object e) {
        String message = ((HttpFailure) e).message;
        PairingTask.postError(fragment, message);
    }
}
