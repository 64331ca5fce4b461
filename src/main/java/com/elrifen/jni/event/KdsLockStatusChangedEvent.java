package com.elrifen.jni.event;

/**
 * A lock reported a new status.
 */
public final class KdsLockStatusChangedEvent {
    public final String deviceId;
    public final int status;

    public KdsLockStatusChangedEvent(String deviceId, int status) {
        this.deviceId = deviceId;
        this.status = status;
    }
}
