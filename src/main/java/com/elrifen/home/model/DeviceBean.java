package com.elrifen.home.model;

import com.google.gson.annotations.SerializedName;

/**
 * One device of the user's device list with the user's association to it. The association type
 * goes by the cloud key "conType", as in the unbind requests.
 */
public class DeviceBean {
    @SerializedName("deviceId")
    private String deviceID;
    private int deviceType;
    private String mac;
    private String alias;
    @SerializedName("conType")
    private int assocType;
    private int assocStatus;

    // Local usage
    private transient boolean chosen;

    public String getDeviceID() {
        return deviceID;
    }

    public DeviceType getDeviceType() {
        return DeviceType.valueFrom(deviceType);
    }

    public String getMac() {
        return mac;
    }

    public String getAlias() {
        return alias;
    }

    public DeviceAssocType getAssocType() {
        return DeviceAssocType.valueFrom(assocType);
    }

    public DeviceAssocStatus getAssocStatus() {
        return DeviceAssocStatus.valueFrom(assocStatus);
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }
}
