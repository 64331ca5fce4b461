/*
 * Contract for reconciling one device's geofence with its lock's stored auto-unlock state.
 */
package com.elrifen.jni.autounlock;

public interface GeofenceChecker {
    void checkGeofence2(String deviceId);
}
