package com.elrifen.jni.events;

/**
 * The app came back to the foreground.
 */
public final class ForegroundEvent {
}
