package com.elrifen.home.model;

/**
 * Reply to accepting a shared lock: the lock that was added to the account.
 */
public class AcceptSharingResponse {
    private String deviceID;

    public String getDeviceID() {
        return deviceID;
    }
}
