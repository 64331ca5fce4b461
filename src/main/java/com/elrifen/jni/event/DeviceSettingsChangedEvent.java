package com.elrifen.jni.event;

/**
 * The settings of a device changed.
 */
public final class DeviceSettingsChangedEvent {
    public final String did;

    public DeviceSettingsChangedEvent(String did) {
        this.did = did;
    }
}
