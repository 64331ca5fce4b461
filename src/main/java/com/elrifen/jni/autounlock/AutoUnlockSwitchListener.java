/*
 * Turns the auto-unlock switch into a guarded enable or disable request. The switch is first
 * flipped back to the lock's stored state. The request must then pass the one-host rule, a
 * firmware version floor and a non-zero radius. Only then is the local geofence config written or
 * removed, and the lock's stored flag updated through AddGeofenceCallback or
 * RemoveGeofenceCallback, which redraw the view.
 */
package com.elrifen.jni.autounlock;

import android.content.Intent;
import android.widget.CompoundButton;

import com.elrifen.home.R;
import com.elrifen.home.business.smartlock.AutoUnlockService;
import com.elrifen.home.model.AutoUnlockConfig;
import com.elrifen.home.ui.autounlock.KdsLockAutoUnlockActivity;
import com.elrifen.home.ui.autounlock.KdsLockAutoUnlockTutorialsActivity;
import com.elrifen.jni.data.AutoUnlockManager;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.geofence.GeofenceManager;
import com.elrifen.jni.util.AppUtils;

public final class AutoUnlockSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final KdsLockAutoUnlockActivity activity;

    public AutoUnlockSwitchListener(KdsLockAutoUnlockActivity activity) { this.activity = activity; }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This also stops the re-entrant call caused by the setChecked below: reverting the switch
        // makes isChecked equal the stored state, so that call returns here.
        if (activity.lock.isAutoUnlockEnable() == isChecked) return;

        // The switch keeps showing the lock's stored state until a callback redraws the view, so a
        // refused or failed request leaves nothing to undo on screen.
        activity.autoUnlockSwitch.setChecked(!isChecked);

        if (isChecked && !activity.canEnableOneTouchUnlock(activity.lock.getDeviceID())) return;
        // The version check is a plain case-insensitive string comparison, so for example
        // "V1.07.999" sorts below "V1.08.001" and only a notice is shown.
        if (isChecked && activity.lock.isDeviceDB2() && activity.lock.getExt().getSoftwareVer().compareToIgnoreCase("V1.08.001") < 0) {
            new NotifyDialog(activity, AppUtils.getString(R.string.lock_auto_unlock_notify_tmpl, "V1.08.001", activity.lock.getExt().getSoftwareVer())).show();
        } else if (activity.lock.getAutoUnlockRadius() == 0) {
            if (activity.lock.isShared()) new NotifyDialog(activity, AppUtils.getString(R.string.lock_auto_unlock_notify_unused)).show();
            else {
                Intent intent = new Intent(activity, KdsLockAutoUnlockTutorialsActivity.class);
                intent.putExtra("LockID", activity.lockId);
                activity.startActivityForResult(intent, 10020);
            }
        } else {
            activity.printFormattedChunked("# Switch autounlock %s to %s ...", activity.lock.isAutoUnlockEnable(), isChecked);
            activity.loading.show();
            if (isChecked) {
                AutoUnlockConfig config = activity.lock.getAutoUnlockConfig();
                AutoUnlockManager.getInstance();
                GeofenceManager client = GeofenceManager.getInstance();
                String deviceID = config.getDeviceID();
                client.trace("### addGeofence(\"%s\")", deviceID);
                // The config is stored and saved locally before the lock's flag is updated, and
                // AutoUnlockService is started without waiting for that result.
                synchronized (AutoUnlockManager.configs) {
                    AutoUnlockManager.configs.put(deviceID, config);
                    AutoUnlockManager.saveConfigs();
                }
                activity.lock.updateAutoUnlockConfig(true, null, new AddGeofenceCallback(activity));
                AutoUnlockService.start();
            } else {
                String deviceID = activity.lock.getDeviceID();
                AutoUnlockManager.getInstance();
                GeofenceManager client = GeofenceManager.getInstance();
                client.trace("### removeGeofence(\"%s\")", deviceID);
                AutoUnlockManager.removeConfig(deviceID);
                activity.lock.updateAutoUnlockConfig(false, null, new RemoveGeofenceCallback(activity));
                // The service is stopped only once no config of any lock is left.
                if (AutoUnlockManager.getConfigCount() == 0) {
                    AutoUnlockService.stop();
                }
            }
        }
    }
}
