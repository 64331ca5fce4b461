/*
 * Handles the upgrade button on the basic-settings screen for an online gateway. If a newer
 * firmware is already known, it opens an upgrade dialog with the release note URL and priority.
 * Otherwise it shows loading, posts a device check for the gateway on the event bus and sets the
 * activity's upgradeRequested flag.
 */
package com.elrifen.jni.gatewaysettings;

import android.view.View;

import com.elrifen.home.model.DeviceType;
import com.elrifen.home.ui.gateway.GatewayBasicSettingsActivity;
import org.greenrobot.eventbus.EventBus;
import com.elrifen.jni.event.DeviceCheckEvent;

public final class GatewayUpgradeClickListener implements View.OnClickListener {
    public final GatewayBasicSettingsActivity activity;

    public GatewayUpgradeClickListener(GatewayBasicSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // An offline gateway gets no response at all: no dialog, no loading indicator and no
        // check.
        if (activity.gateway.isOnline()) {
            if (activity.gateway.hasNewVersion()) {
                // The activity serves as both the dialog's context and its result listener.
                GatewayUpgradeDialog dialog = new GatewayUpgradeDialog(activity,
                        activity,
                        activity.gateway.getNewVersion().getNoteURL(),
                        activity.gateway.getDeviceID(),
                        activity.gateway.getNewVersion().getPriority());
                dialog.show();
            } else {
                activity.loading.show();
                EventBus.getDefault().post(new DeviceCheckEvent(activity.gateway.getDeviceID(), DeviceType.GATEWAY));
                activity.upgradeRequested = true;
            }
        }
    }
}
