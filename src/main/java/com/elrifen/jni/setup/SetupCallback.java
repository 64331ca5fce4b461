package com.elrifen.jni.setup;

/**
 * Marker type with no members.
 */
public interface SetupCallback {
}
