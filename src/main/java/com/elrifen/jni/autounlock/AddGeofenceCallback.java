/*
 * Handles the result of enabling auto-unlock for the activity's lock. On failure it redraws the
 * config view and shows the error text in a snackbar. On success it redraws the view and re-checks
 * battery optimization, and for a host lock it cancels any shared lock's config found near the new
 * one, then shows a conflict dialog.
 */
package com.elrifen.jni.autounlock;

import android.os.Bundle;

import com.elrifen.home.model.AutoUnlockConfig;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.ui.autounlock.KdsLockAutoUnlockActivity;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.data.AutoUnlockManager;
import com.elrifen.jni.util.SnackbarUtils;

public final class AddGeofenceCallback implements Converter {

    public final KdsLockAutoUnlockActivity activity;

    public AddGeofenceCallback(KdsLockAutoUnlockActivity activity) { this.activity = activity; }

    @Override
    public final void onFail(Object o) {
        // The failure payload is expected to be the error message; any other type throws
        // ClassCastException here.
        String error = (String) o;
        activity.refreshConfigView();
        SnackbarUtils.showMessage(activity.contentView, error, 0);
    }

    @Override
    public final void onSucc(Object o) {
        activity.refreshConfigView();
        activity.checkBatteryOptimization();

        if (!activity.lock.isShared()) { // 本地目标设备有启用上冲突配置，是被共享设备启用的。
            AutoUnlockConfig config = activity.lock.getAutoUnlockConfig();
            AutoUnlockConfig exist = AutoUnlockManager.getInstance().findNearbyConfig(config);
            if (exist != null && exist.isShared()) {
                AutoUnlockManager.getInstance();
                // The nearby shared config is dropped from the local store first, then the owning
                // shared lock's own auto-unlock flag is switched off with no result callback.
                AutoUnlockManager.removeConfig(exist.getDeviceID());
                KdsLock deviceLock = activity.lockRepository.getLock(exist.getDid());
                if (deviceLock == null) activity.printLongBuffered("# Illegal shared lock device data!!");
                else deviceLock.updateAutoUnlockConfig(false, null, null);

                Bundle bundle = new Bundle();
                bundle.putParcelable("Old", exist);
                bundle.putParcelable("New", config);
                // IsHost marks that the host lock won; canEnableOneTouchUnlock shows the same
                // dialog without this flag when a shared lock is the one refused.
                bundle.putBoolean("IsHost", true);
                AutoUnlockConflictDialog dialog = new AutoUnlockConflictDialog();
                dialog.setArguments(bundle);
                dialog.show(activity.getSupportFragmentManager(), activity.tag);
            }
        }
    }
}
