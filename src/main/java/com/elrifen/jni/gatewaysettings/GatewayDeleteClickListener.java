/*
 * Starts gateway removal. It shows the activity's loading indicator, then asks the account service
 * to unbind the gateway together with its slave IDs. RemoveGatewayCallback continues the chain
 * once the server answers.
 */
package com.elrifen.jni.gatewaysettings;

import android.view.View;

import com.elrifen.home.model.DeviceType;
import com.elrifen.home.ui.gateway.GatewayBasicSettingsActivity;
import com.elrifen.jni.helpers.ApiHolder;

public final class GatewayDeleteClickListener implements View.OnClickListener {
    public final GatewayBasicSettingsActivity activity;

    public GatewayDeleteClickListener(GatewayBasicSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Shown first so the indicator covers the whole request chain, and the callbacks further
        // down the chain dismiss it.
        activity.loading.show();
        ApiHolder.accountApi.unbindDevice(activity.gateway.getDeviceID(),
                DeviceType.GATEWAY,
                activity.gateway.getSlavesID(),
                new RemoveGatewayCallback(activity));
    }
}
