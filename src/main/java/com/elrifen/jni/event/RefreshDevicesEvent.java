package com.elrifen.jni.event;

/**
 * The device and family lists must be fetched again.
 */
public final class RefreshDevicesEvent {
}
