package com.elrifen.home.model;

import com.google.gson.annotations.SerializedName;

/**
 * Details of one device in a /v1/fetch-infos reply.
 */
public class DeviceInfoBean {
    @SerializedName("deviceId")
    private String deviceID;
    private DeviceDetailsBean details;

    public String getDeviceID() {
        return deviceID;
    }

    public DeviceDetailsBean getDetails() {
        return details;
    }
}
