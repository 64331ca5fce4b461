package com.elrifen.home.model;

import com.google.gson.annotations.SerializedName;

/**
 * General data of one device of the device list: type, model, vendor and, for a lock assigned
 * to a gateway, the gateway's device ID.
 */
public class DeviceGeneralBean {
    @SerializedName("deviceId")
    private String deviceID;
    private int deviceType;
    private String master;
    @SerializedName("mode")
    private String model;
    private String vendor;

    public String getDeviceID() {
        return deviceID;
    }

    public DeviceType getDeviceType() {
        return DeviceType.valueFrom(deviceType);
    }

    public int getTypeValue() {
        return deviceType;
    }

    public String getMaster() {
        return master;
    }

    public void setMaster(String master) {
        this.master = master;
    }

    public String getModel() {
        return model;
    }

    public String getVendor() {
        return vendor;
    }
}
