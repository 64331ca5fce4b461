/*
 * Relays the lock-info response to the pairing task without reading the returned JSON object.
 * Success only calls nextStep; failure posts the HTTP failure's message through
 * PairingTask.postError.
 */
package com.elrifen.jni.binding3;

import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.google.gson.JsonObject;

public final class LockInfoCallback
        extends ResponseHandler<JsonObject> {

    public final PairingTask fragment;

    public LockInfoCallback(PairingTask fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSucc(JsonObject result) {
        fragment.nextStep();
    }

    @Override
    public void onFail(HttpFailure e) {
        String message = ((HttpFailure) e).message;
        PairingTask.postError(fragment, message);
    }
}
