package com.elrifen.home.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One device of a /v2/devstatus reply, with the reports of its sub-devices in the same form.
 */
public class DeviceStatus {
    @SerializedName("deviceId")
    private String deviceID;
    private int deviceType;
    private int onlineStatus;
    private List<JsonElement> subDevices;

    public String getDeviceID() {
        return deviceID;
    }

    public DeviceType getDeviceType() {
        return DeviceType.valueFrom(deviceType);
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    /**
     * The sub-device reports read as the given status class; empty when there are none.
     */
    public <T extends DeviceStatus> List<T> getSubDevices(Class<T> cls) {
        List<T> result = new ArrayList<>();
        if (subDevices != null) {
            Gson gson = new Gson();
            for (JsonElement element : subDevices) {
                result.add(gson.fromJson(element, cls));
            }
        }
        return result;
    }
}
