package com.elrifen.jni.event;

/**
 * Alexa account linking ended; message tells why it failed.
 */
public final class EvAlexaServiceEnd {
    public final boolean success;
    public final String message;

    public EvAlexaServiceEnd(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
