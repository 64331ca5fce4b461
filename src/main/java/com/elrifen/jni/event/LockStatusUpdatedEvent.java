package com.elrifen.jni.event;

/**
 * The device list took over a new lock status.
 */
public final class LockStatusUpdatedEvent {
    public final String deviceId;
    public final int status;

    public LockStatusUpdatedEvent(String deviceId, int status) {
        this.deviceId = deviceId;
        this.status = status;
    }
}
