/*
 * Click handler for the bind button on the subdevice ownership screen. It opens
 * GatewaySimpleListActivity and passes the type and ID of the activity's current subdevice, so
 * that the list can offer gateways for that device.
 */
package com.elrifen.home.ui.gateway;

import android.content.Intent;
import android.view.View;

public final class GatewayListClickListener implements View.OnClickListener {

    public final SubdeviceOwnershipAdapter adapter;

    public GatewayListClickListener(SubdeviceOwnershipAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        SubdeviceOwnershipAdapter.OwnershipListener listener = adapter.listener;
        if (listener != null) {
            // The cast requires the adapter's listener to be a SubdeviceOwnershipActivity, since
            // the device fields are read from it.
            SubdeviceOwnershipActivity activity = (SubdeviceOwnershipActivity) listener;
            Intent intent = new Intent(activity, GatewaySimpleListActivity.class);
            // The device type is sent in its value form from toValue, not as the enum object, so
            // it fits in an intent extra.
            intent.putExtra("DeviceType", activity.device.getDeviceType().toValue());
            intent.putExtra("DeviceID", activity.device.getDeviceID());
            activity.startActivity(intent);
        }
    }
}
