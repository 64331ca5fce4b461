package com.elrifen.jni.devicelist;

import android.content.Intent;
import android.view.View;
import com.elrifen.home.model.Gateway;
import com.elrifen.home.ui.gateway.GatewaySettingsActivity;

/**
 * Opens the settings of the gateway whose list position is in the clicked view's tag.
 */
public final class GatewayClickListener implements View.OnClickListener {
    public final DeviceListAdapter adapter;

    public GatewayClickListener(DeviceListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        final int position = (Integer) v.getTag();
        final Gateway gateway = adapter.gateways.get(position - adapter.hostLocks.size() - adapter.guestLocks.size());
        if (gateway.getDetailFlag() != 2) {
            return;
        }
        final Intent intent = new Intent(adapter.activity, GatewaySettingsActivity.class);
        intent.putExtra("GatewayID", gateway.getDeviceID());
        adapter.activity.startActivity(intent);
    }
}
