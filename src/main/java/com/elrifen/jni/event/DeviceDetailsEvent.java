package com.elrifen.jni.event;

/**
 * The details of a device were fetched.
 */
public final class DeviceDetailsEvent {
    public final String deviceId;

    public DeviceDetailsEvent(String deviceId) {
        this.deviceId = deviceId;
    }
}
