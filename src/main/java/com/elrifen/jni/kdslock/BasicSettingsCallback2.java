/*
 * Ends the basic settings screen once a JSON request finishes. Both onSucc and onFail call the
 * activity's removeAndExit, so the request's outcome never changes what the user sees next, and
 * the parsed body is not read.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.ui.kdslock.KdsLockBasicSettingsActivity;
import com.elrifen.jni.callback3.HttpFailure;
import com.google.gson.JsonObject;

public final class BasicSettingsCallback2 extends com.elrifen.jni.callback3.ResponseHandler<JsonObject> {
    public final KdsLockBasicSettingsActivity activity;

    public BasicSettingsCallback2(KdsLockBasicSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSucc(JsonObject argument) {
        JsonObject obj = (JsonObject) argument;
        activity.removeAndExit();
    }

    @Override
    public final void onFail(HttpFailure argument) {
        HttpFailure response = (HttpFailure) argument;
        activity.removeAndExit();
    }
}
