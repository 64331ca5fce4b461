package com.elrifen.home.model;

/**
 * Status report of a gateway; online status 2 means online.
 */
public class GatewayStatus extends DeviceStatus {

    public boolean isOnline() {
        return getOnlineStatus() == 2;
    }
}
