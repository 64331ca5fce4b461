package com.elrifen.home.model;

import java.util.Arrays;
import java.util.List;

/**
 * One device to fetch details of; scopes name the detail sections wanted.
 */
public class DeviceDetailRequest {
    private final String deviceID;
    private final DeviceType type;
    private final String model;
    private final boolean share;
    private final List<String> scopes;

    public DeviceDetailRequest(String deviceID, DeviceType type, String model, boolean share, String... scopes) {
        this.deviceID = deviceID;
        this.type = type;
        this.model = model;
        this.share = share;
        this.scopes = Arrays.asList(scopes);
    }

    public String getDeviceID() {
        return deviceID;
    }

    public int getType() {
        return type.toValue();
    }

    public String getModel() {
        return model;
    }

    public boolean isShare() {
        return share;
    }

    public List<String> getScopes() {
        return scopes;
    }
}
