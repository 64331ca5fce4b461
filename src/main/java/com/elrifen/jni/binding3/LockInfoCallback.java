package com.elrifen.jni.binding3;

import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;

public final class LockInfoCallback
        extends ResponseHandler {

    public final PairingTask fragment;

    /**
     * Advances pairing on success; on failure the HTTP message goes to postError.
     */
    public LockInfoCallback(PairingTask fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSucc(Object result) {
        fragment.nextStep();
    }

    @Override
    public void onFail(Object e) {
        // Assumes the failure object is always an HttpFailure.
        String message = ((HttpFailure) e).message;
        PairingTask.postError(fragment, message);
    }
}
