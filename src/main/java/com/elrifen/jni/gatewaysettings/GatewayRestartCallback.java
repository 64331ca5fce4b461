/*
 * Handles the server's reply to a gateway restart request from the settings screen. On success it
 * sets the gateway's status to 1, redraws the views, hides the loading indicator and shows a
 * restart notice. On failure it hides the indicator and shows the server's message.
 */
package com.elrifen.jni.gatewaysettings;

import com.elrifen.home.R;
import com.elrifen.home.ui.gateway.GatewaySettingsActivity;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.AppUtils;
import com.google.gson.JsonObject;

public final class GatewayRestartCallback extends ResponseHandler<JsonObject> {
    public final GatewaySettingsActivity activity;

    public GatewayRestartCallback(GatewaySettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onSucc(JsonObject data) {
        // The status is set before refreshViews, so the redrawn screen shows it.
        activity.gateway.setStatus(1);
        activity.refreshViews();
        activity.loading.dismiss();
        activity.showMessageDialog(AppUtils.getString(R.string.gateway_restart_notify_2));
    }

    @Override
    public void onFail(HttpFailure failure) {
        activity.loading.dismiss();
        activity.showMessageDialog(failure.message);
    }
}
