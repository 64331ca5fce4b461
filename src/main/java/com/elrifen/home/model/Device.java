package com.elrifen.home.model;

import com.google.gson.annotations.SerializedName;

/**
 * A device record the cloud creates for a newly added lock.
 */
public class Device {
    @SerializedName("deviceId")
    private String deviceID;
    private String mac;

    public String getDeviceID() {
        return deviceID;
    }

    public String getMac() {
        return mac;
    }
}
