package com.elrifen.jni.helpers;

import com.elrifen.home.model.DeviceDetailRequest;
import com.elrifen.home.model.Gateway;
import com.elrifen.home.ui.add.IAPTransceiverUI;
import com.elrifen.jni.binding.SocketSendChannel;
import com.elrifen.jni.binding2.BaseGatewayBindingFragment;
import com.elrifen.jni.gatewaysettings.GatewayUpgradeTask;
import com.elrifen.jni.gatewaysettings.UpgradeVersionCheckCallback;

import java.util.Collections;

/**
 * One runnable for several deferred calls; kind selects what runs on target.
 */
public final class TargetRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public TargetRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 10:
                // Socket read loop; an interrupt comes from the executor being shut down.
                try {
                    ((SocketSendChannel) target).runReadLoop();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                break;
            case 11:
                // Asks the gateway for the Wi-Fi hotspots it can see.
                ((BaseGatewayBindingFragment) target).connectChannelWithRetry(IAPTransceiverUI.Channel.socket,
                        "wifi-list", "{\"command\":\"wifi-list\"}");
                break;
            case 13: {
                // Fetches the gateway's live info to check the upgraded firmware.
                GatewayUpgradeTask task = (GatewayUpgradeTask) target;
                Gateway gateway = task.gateway;
                ApiHolder.deviceInfoApi.fetchDeviceInfos(Collections.singletonList(new DeviceDetailRequest(gateway.getDeviceID(),
                        gateway.getType(), gateway.getModel(), gateway.isShared(), "baseInfo")), new UpgradeVersionCheckCallback(task));
                break;
            }
            default:
                break;
        }
    }
}
