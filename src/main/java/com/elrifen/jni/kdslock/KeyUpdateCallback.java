/*
 * Handles the server reply to a key update from the key schedule screen. Both outcomes close the
 * loading dialog and return the screen's result; a failure also logs the HTTP failure message
 * first.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.ui.kdslock.KdsLockKeyScheduleActivity;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.google.gson.JsonObject;

public final class KeyUpdateCallback extends ResponseHandler<JsonObject> {
    public final KdsLockKeyScheduleActivity activity;

    public KeyUpdateCallback(KdsLockKeyScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(HttpFailure ex) {
        error("update key failed!(%s)", ex.message);
        var act = activity;
        act.loading.dismiss();
        // The failure path ends with the same return as onSucc below.
        KdsLockKeyScheduleActivity.returnResult(act);
    }

    @Override
    public void onSucc(JsonObject json) {
        var act = activity;
        act.loading.dismiss();
        KdsLockKeyScheduleActivity.returnResult(act);
    }
}
