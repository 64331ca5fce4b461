package com.elrifen.jni.geofence;

/**
 * Told when a geofence configuration change has been applied.
 */
public interface GeofenceCallback {
    void onSuccess();
}
