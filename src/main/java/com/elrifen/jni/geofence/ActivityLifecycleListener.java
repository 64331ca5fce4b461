/*
 * Declares an empty interface; the geofence service keeps a field of this type.
 */
package com.elrifen.jni.geofence;

public interface ActivityLifecycleListener {
}
