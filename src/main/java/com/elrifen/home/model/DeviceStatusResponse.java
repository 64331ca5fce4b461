package com.elrifen.home.model;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Reply of /v2/devstatus; each entry is read by its "deviceType".
 */
public class DeviceStatusResponse {
    private List<JsonObject> devices;

    public List<JsonObject> getDevices() {
        return devices;
    }
}
