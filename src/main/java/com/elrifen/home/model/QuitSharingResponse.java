package com.elrifen.home.model;

/**
 * Reply to quitting a shared lock: the lock that was left.
 */
public class QuitSharingResponse {
    private String deviceID;

    public String getDeviceID() {
        return deviceID;
    }
}
