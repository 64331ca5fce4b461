/*
 * After a geofence is set up, stores the new config as enabled on the activity's lock. The result
 * goes to AddGeofenceCallback, which redraws the view and settles conflicts with nearby shared
 * configs.
 */
package com.elrifen.jni.autounlock;

import com.elrifen.home.model.AutoUnlockConfig;
import com.elrifen.home.ui.autounlock.KdsLockAutoUnlockActivity;
import com.elrifen.jni.geofence.GeofenceCallback;

public final class EnableConfigCallback implements GeofenceCallback {

    public final KdsLockAutoUnlockActivity activity;
    public final AutoUnlockConfig config;

    public EnableConfigCallback(KdsLockAutoUnlockActivity activity, AutoUnlockConfig config) {
        this.activity = activity;
        this.config = config;
    }

    @Override
    public final void onSuccess() {
        activity.lock.updateAutoUnlockConfig(true, config, new AddGeofenceCallback(activity));
    }
}
