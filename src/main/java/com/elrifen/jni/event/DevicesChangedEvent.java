package com.elrifen.jni.event;

/**
 * The device list changed; updateDetail also asks for each device's details.
 */
public final class DevicesChangedEvent {
    public final boolean updateDetail;

    public DevicesChangedEvent(boolean updateDetail) {
        this.updateDetail = updateDetail;
    }
}
