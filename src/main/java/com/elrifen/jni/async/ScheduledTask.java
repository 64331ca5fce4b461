/*
 * Marker interface extending Runnable that adds no methods.
 */
package com.elrifen.jni.async;

public interface ScheduledTask extends Runnable {}
