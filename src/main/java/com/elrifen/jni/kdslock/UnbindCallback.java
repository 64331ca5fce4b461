/*
 * Second stage of removing a lock. When the first JSON request succeeds, it posts the unbind
 * request with the lock's did and lets BasicSettingsCallback handle that reply. If the first
 * request fails, loading is hidden and the failure's message is shown in a snackbar, and no unbind
 * is sent.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.ui.kdslock.KdsLockBasicSettingsActivity;
import com.elrifen.jni.cloudapi.ApiClient;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.util.SnackbarUtils;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public final class UnbindCallback extends com.elrifen.jni.callback3.ResponseHandler<JsonObject> {
    public final KdsLockBasicSettingsActivity activity;

    public UnbindCallback(KdsLockBasicSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSucc(JsonObject argument) {
        JsonObject obj = (JsonObject) argument;
        ApiClient apiClient = com.elrifen.jni.helpers.ApiHolder.apiClient;
        String did = activity.lock.getDid();
        BasicSettingsCallback callback = new BasicSettingsCallback(this);
        JSONObject params = new JSONObject();
        // JSONObject.put declares the checked JSONException, so the call needs a try block.
        try {
            params.put("did", did);
        } catch (JSONException e) {
        }
        apiClient.post("/v2/userdevs/unbind", params, callback);
    }

    @Override
    public final void onFail(HttpFailure argument) {
        HttpFailure response = (HttpFailure) argument;
        KdsLockBasicSettingsActivity activity = this.activity;
        activity.loading.hide();
        SnackbarUtils.showMessage(activity.contentView, response.message, -1);
    }
}
