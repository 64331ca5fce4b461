package com.elrifen.jni.events;

/**
 * A device list refresh has finished.
 */
public final class RefreshDevicesDoneEvent {
}
