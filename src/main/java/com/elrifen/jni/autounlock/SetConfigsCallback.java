/*
 * Runs after addGeofences has stored the queued configs. It logs success and empties the shared
 * addition queue, so the next scheduled addition asks for location permissions again.
 */
package com.elrifen.jni.autounlock;

import com.elrifen.jni.geofence.GeofenceCallback;

public final class SetConfigsCallback implements GeofenceCallback {

    public final BaseAutoUnlockActivity activity;

    public SetConfigsCallback(BaseAutoUnlockActivity activity) { this.activity = activity; }

    @Override
    public final void onSuccess() {
        activity.printLongBuffered("### setAutoUnlockConfigs onSuccess!");
        BaseAutoUnlockActivity.pendingAddConfigs.clear();
    }
}
