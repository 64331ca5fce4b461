/*
 * Handles the lock info request for the info screen. It hides the loading view on both success and
 * failure, so the spinner does not stay up after either reply.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.ui.kdslock.KdsLockInfoActivity;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.google.gson.JsonObject;

public final class LockInfoCallback2 extends ResponseHandler<JsonObject> {
    public final KdsLockInfoActivity activity;

    public LockInfoCallback2(KdsLockInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSucc(JsonObject response) {
        JsonObject result = (JsonObject) response;
        activity.loading.hide();
    }

    @Override
    public final void onFail(HttpFailure failure) {
        int code = ((HttpFailure) failure).code;
        activity.loading.hide();
    }
}
