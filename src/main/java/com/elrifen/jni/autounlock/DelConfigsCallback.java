/*
 * Runs after removeGeofences has applied the queued removals. It logs success and empties the
 * shared removal queue, so the next scheduled removal posts a new delayed task.
 */
package com.elrifen.jni.autounlock;

import com.elrifen.jni.geofence.GeofenceCallback;

public final class DelConfigsCallback implements GeofenceCallback {

    public final BaseAutoUnlockActivity activity;

    public DelConfigsCallback(BaseAutoUnlockActivity activity) { this.activity = activity; }

    @Override
    public final void onSuccess() {
        activity.printLongBuffered("### delAutoUnlockConfigs onSuccess!");
        BaseAutoUnlockActivity.pendingRemoveDeviceIds.clear();
    }
}
