package com.elrifen.jni.events;

/**
 * The push token must be refreshed.
 */
public final class ResetEvent {
}
