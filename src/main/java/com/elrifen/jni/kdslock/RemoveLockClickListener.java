/*
 * Click handler that tears down a lock's local links before its status is fetched. It prefers the
 * repository copy of the lock and disconnects BLE. When auto-unlock is on, it also removes the
 * device's auto-unlock config and stops the auto-unlock service once no configs are left.
 */
package com.elrifen.jni.kdslock;

import android.view.View;

import com.elrifen.home.business.smartlock.AutoUnlockService;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.ui.kdslock.KdsLockBasicSettingsActivity;
import com.elrifen.jni.data.AutoUnlockManager;
import com.elrifen.jni.geofence.GeofenceManager;

public final class RemoveLockClickListener implements View.OnClickListener {
    public final KdsLockBasicSettingsActivity activity;

    public RemoveLockClickListener(final KdsLockBasicSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        final String did = activity.lock.getDid();
        // When the repository has no entry for the did, the miss is logged and the activity keeps
        // its current lock object.
        final KdsLock local = activity.lockRepository.getLock(did);
        if (local == null) {
            activity.printFormatted("Missing local data!(\"%s\")", did);
        } else {
            activity.lock = local;
        }

        activity.loading.dismiss();
        // The disconnect is only called when BLE is connected.
        if (activity.lock.isBleConnected())
            activity.lock.bleDisconnected();
        if (activity.lock.isAutoUnlockEnable()) {
            final String deviceId = activity.lock.getDeviceID();
            AutoUnlockManager autoUnlockManager = AutoUnlockManager.getInstance();
            final GeofenceManager serviceHolder = GeofenceManager.getInstance();
            serviceHolder.trace("### removeGeofence(\"%s\")", deviceId);
            // Removal happens before getConfigCount is read, so removing the last config leaves 0
            // and stops the service.
            AutoUnlockManager.removeConfig(deviceId);
            activity.fetchDoorLockStatus();
            if (AutoUnlockManager.getConfigCount() == 0) AutoUnlockService.stop();
        } else {
            activity.fetchDoorLockStatus();
        }
    }
}
