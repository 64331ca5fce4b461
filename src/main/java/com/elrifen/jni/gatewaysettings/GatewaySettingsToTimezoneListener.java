/*
 * Opens the timezone screen for the gateway shown in gateway settings, passing its device ID under
 * "GatewayID", but only while the gateway is online.
 */
package com.elrifen.jni.gatewaysettings;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.gateway.GatewaySettingsActivity;
import com.elrifen.home.ui.gateway.GatewayTimezoneActivity;

public final class GatewaySettingsToTimezoneListener implements View.OnClickListener {
    public final GatewaySettingsActivity activity;

    public GatewaySettingsToTimezoneListener(GatewaySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Clicks on an offline gateway are ignored silently, and no message is shown.
        if (!activity.gateway.isOnline()) return;

        Intent intent = new Intent(activity, GatewayTimezoneActivity.class);
        intent.putExtra("GatewayID", activity.gateway.getDeviceID());
        activity.startActivity(intent);
    }
}
