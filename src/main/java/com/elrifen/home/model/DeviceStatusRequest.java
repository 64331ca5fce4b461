package com.elrifen.home.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One device to ask /v2/devstatus about, with the sub-devices to report with it.
 */
public class DeviceStatusRequest {
    private final String deviceID;
    private final DeviceType deviceType;
    private final List<DeviceStatusRequest> subDevices;

    public DeviceStatusRequest(String deviceID, DeviceType deviceType) {
        this(deviceID, deviceType, new ArrayList<>());
    }

    public DeviceStatusRequest(String deviceID, DeviceType deviceType, List<DeviceStatusRequest> subDevices) {
        this.deviceID = deviceID;
        this.deviceType = deviceType;
        this.subDevices = subDevices;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public List<DeviceStatusRequest> getSubDevices() {
        return subDevices;
    }
}
