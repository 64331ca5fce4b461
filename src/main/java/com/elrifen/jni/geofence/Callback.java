/*
 * Declares one no-argument, no-result method, so it can be a lambda target.
 */
package com.elrifen.jni.geofence;

public interface Callback {
	void run();
}
