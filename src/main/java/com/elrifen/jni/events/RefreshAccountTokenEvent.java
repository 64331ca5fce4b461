package com.elrifen.jni.events;

/**
 * The account token must be refreshed.
 */
public final class RefreshAccountTokenEvent {
}
