package com.elrifen.home.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Detail sections of a device, each read as the class its user needs.
 */
public class DeviceDetailsBean {
    private JsonObject baseInfo;

    /**
     * Null when the reply has no base info.
     */
    public <T> T getBaseInfo(Class<T> cls) {
        return new Gson().fromJson(baseInfo, cls);
    }
}
