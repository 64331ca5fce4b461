/*
 * Opens the basic-settings screen for the gateway shown in gateway settings. It passes that
 * gateway's device ID under the "GatewayID" extra key, and it passes nothing else.
 */
package com.elrifen.jni.gatewaysettings;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.gateway.GatewayBasicSettingsActivity;
import com.elrifen.home.ui.gateway.GatewaySettingsActivity;

public final class GatewaySettingsToBasicListener implements View.OnClickListener {
    public final GatewaySettingsActivity activity;

    public GatewaySettingsToBasicListener(GatewaySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, GatewayBasicSettingsActivity.class);
        intent.putExtra("GatewayID", activity.gateway.getDeviceID());
        activity.startActivity(intent);
    }
}
