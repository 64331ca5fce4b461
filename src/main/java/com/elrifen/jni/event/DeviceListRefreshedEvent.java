package com.elrifen.jni.event;

/**
 * The device list was redrawn.
 */
public final class DeviceListRefreshedEvent {
}
