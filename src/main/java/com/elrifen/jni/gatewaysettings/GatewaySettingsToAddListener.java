/*
 * Sends the user from gateway settings into the add-gateway flow. It sets the "ComeForNetwork"
 * flag to true and passes the current gateway's device ID under "GatewayID", so the flow receives
 * both values.
 */
package com.elrifen.jni.gatewaysettings;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.add.gateway.AddGatewayActivity;
import com.elrifen.home.ui.gateway.GatewaySettingsActivity;

public final class GatewaySettingsToAddListener implements View.OnClickListener {
    public final GatewaySettingsActivity activity;

    public GatewaySettingsToAddListener(GatewaySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AddGatewayActivity.class);
        intent.putExtra("ComeForNetwork", true);
        intent.putExtra("GatewayID", activity.gateway.getDeviceID());
        activity.startActivity(intent);
    }
}
