/*
 * After a geofence changes, stores the new config on the activity's lock while keeping its current
 * enabled flag. RemoveGeofenceCallback then redraws the view or shows the error.
 */
package com.elrifen.jni.autounlock;

import com.elrifen.home.model.AutoUnlockConfig;
import com.elrifen.home.ui.autounlock.KdsLockAutoUnlockActivity;
import com.elrifen.jni.geofence.GeofenceCallback;

public final class UpdateConfigCallback implements GeofenceCallback {

    public final KdsLockAutoUnlockActivity activity;
    public final AutoUnlockConfig config;

    public UpdateConfigCallback(KdsLockAutoUnlockActivity activity, AutoUnlockConfig config) {
        this.activity = activity;
        this.config = config;
    }

    @Override
    public final void onSuccess() {
        activity.lock.updateAutoUnlockConfig(activity.lock.isAutoUnlockEnable(), config, new RemoveGeofenceCallback(activity));
    }
}
