package com.elrifen.jni.event;

/**
 * Alexa account linking has started.
 */
public final class EvAlexaServiceStart {
}
