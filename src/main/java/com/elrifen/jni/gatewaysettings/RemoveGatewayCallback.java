/*
 * Second link in gateway removal. After the account service confirms the unbind, it posts the
 * gateway's device ID to the gateway server's remove endpoint and passes the result to
 * WipeDataCallback. On failure it hides loading and shows the server message in a snackbar.
 */
package com.elrifen.jni.gatewaysettings;

import com.elrifen.home.ui.gateway.GatewayBasicSettingsActivity;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.SnackbarUtils;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoveGatewayCallback extends ResponseHandler<JsonObject> {
    public final GatewayBasicSettingsActivity activity;

    public RemoveGatewayCallback(GatewayBasicSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onSucc(JsonObject data) {
        String deviceID = activity.gateway.getDeviceID();
        WipeDataCallback callback = new WipeDataCallback(this);
        JSONObject body = new JSONObject();
        try {
            body.put("deviceId", deviceID);
        } catch (JSONException e) {
            // the body is then sent without the id
        }
        // Loading stays visible here, because WipeDataCallback dismisses it on either outcome.
        ApiHolder.gatewayServerConfig.post("/v1/remove", body, callback);
    }

    @Override
    public void onFail(HttpFailure failure) {
        activity.loading.dismiss();
        SnackbarUtils.showMessage(activity.contentView, failure.message, -1);
    }
}
