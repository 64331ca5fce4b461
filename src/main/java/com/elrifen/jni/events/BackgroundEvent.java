package com.elrifen.jni.events;

/**
 * The app went to the background.
 */
public final class BackgroundEvent {
}
