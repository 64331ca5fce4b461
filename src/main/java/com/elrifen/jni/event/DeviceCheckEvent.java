package com.elrifen.jni.event;

import com.elrifen.home.model.DeviceType;

/**
 * One device must be fetched again.
 */
public final class DeviceCheckEvent {
    public final String deviceId;
    public final DeviceType type;

    public DeviceCheckEvent(String deviceId, DeviceType type) {
        this.deviceId = deviceId;
        this.type = type;
    }
}
