/*
 * Opens the gateway info screen for the gateway shown by the basic-settings activity. It passes
 * that gateway's device ID under the "GatewayID" extra key, and it passes nothing else.
 */
package com.elrifen.jni.gatewaysettings;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.gateway.GatewayBasicSettingsActivity;
import com.elrifen.home.ui.gateway.GatewayInfoActivity;

public final class GatewayInfoClickListener implements View.OnClickListener {
    public final GatewayBasicSettingsActivity activity;

    public GatewayInfoClickListener(GatewayBasicSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, GatewayInfoActivity.class);
        intent.putExtra("GatewayID", activity.gateway.getDeviceID());
        activity.startActivity(intent);
    }
}
