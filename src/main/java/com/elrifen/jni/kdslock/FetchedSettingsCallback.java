/*
 * Exits the activity held by the QuitSharingHandler after a JSON request. removeAndExit is called
 * on both success and failure, so leaving the screen never depends on whether the request
 * succeeded.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.jni.callback3.HttpFailure;
import com.google.gson.JsonObject;

public final class FetchedSettingsCallback extends com.elrifen.jni.callback3.ResponseHandler<JsonObject> {
    public final QuitSharingHandler holder;

    public FetchedSettingsCallback(QuitSharingHandler holder) {
        this.holder = holder;
    }

    @Override
    public final void onSucc(JsonObject argument) {
        JsonObject obj = (JsonObject) argument;
        holder.activity.removeAndExit();
    }

    @Override
    public final void onFail(HttpFailure argument) {
        HttpFailure response = (HttpFailure) argument;
        holder.activity.removeAndExit();
    }
}
