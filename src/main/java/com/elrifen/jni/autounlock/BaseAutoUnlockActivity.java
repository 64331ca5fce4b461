/*
 * Reconciles each door lock's stored auto-unlock setting with the geofence configs kept in
 * AutoUnlockManager, and guards enabling with a one-host rule and a battery optimization prompt.
 * checkGeofence2 decides per device whether a config is added, replaced or removed, and queues it
 * in one of two static lists shared by all instances. Additions wait for the location permission
 * result in uiCallback, and removals wait for a task posted five seconds after the first queued
 * id. Both then write the configs under the map's lock, save them, start or stop
 * AutoUnlockService, and let SetConfigsCallback or DelConfigsCallback empty the queue.
 */
package com.elrifen.jni.autounlock;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.business.smartlock.AutoUnlockService;
import com.elrifen.home.model.AutoUnlockConfig;
import com.elrifen.home.model.DeviceType;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.data.AutoUnlockManager;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.geofence.GeofenceCallback;
import com.elrifen.jni.geofence.GeofenceManager;
import com.elrifen.jni.kdslock.BaseLockActivity;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.permission.PermissionCallback;
import com.elrifen.jni.util.PermissionChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseAutoUnlockActivity extends BaseLockActivity implements GeofenceChecker, BatteryOptimizationDialog.OptimizationListener {

    /**
     * Reused between checks and nulled whenever it is dismissed, so the next check creates a new
     * one.
     */
    public BatteryOptimizationDialog batteryDialog;
    public PermissionChecker presenter;

    /**
     * Static, so queued work outlives any single activity instance; the synchronized list's own
     * monitor also guards the size-then-add steps in the schedule methods.
     */
    public static final List<AutoUnlockConfig> pendingAddConfigs = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> pendingRemoveDeviceIds = Collections.synchronizedList(new ArrayList<>());
    /**
     * Works on a copy of the queue, and DelConfigsCallback clears the queue synchronously inside
     * this block, so no id can be queued between the removal and the clear.
     */
    public final Runnable removeGeofencesTask = new Runnable() {
        @Override
        public void run() {
            synchronized (pendingRemoveDeviceIds) {
                removeGeofences(new ArrayList<>(pendingRemoveDeviceIds), new DelConfigsCallback(BaseAutoUnlockActivity.this));
            }
        }
    };
    /**
     * Once the location permissions are granted, the queued additions are applied.
     */
    public final PermissionCallback uiCallback = new PermissionCallback() {
        @Override
        public void onPermissionsResult(Map<String, Boolean> results) {
            // A single denied permission stops the whole batch.
            if (results.containsValue(false)) {
                printLongBuffered("### Location permissions not granted, geofences wait!");
                // Drop the queue so the next addition requests the permissions again.
                pendingAddConfigs.clear();
                return;
            }
            // As with removals, the copy is applied and SetConfigsCallback clears the queue while
            // this lock is still held.
            synchronized (pendingAddConfigs) {
                addGeofences(new ArrayList<>(pendingAddConfigs), new SetConfigsCallback(BaseAutoUnlockActivity.this));
            }
        }
    };


    /**
     * 在 {@link #onResume()} 里调用来更新电池优化弹窗
     */
    public final void checkBatteryOptimization() {
        // Battery optimization exemptions exist only from API 23 (M), so older devices never see
        // the dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm == null) return;

        // Once the app is exempt, a showing dialog is closed. Otherwise the dialog is created if
        // needed and shown unless it is already visible, so repeated calls never stack dialogs.
        if (pm.isIgnoringBatteryOptimizations(getPackageName())) {
            printFormattedChunked("# \"%s\" is ignoring Battery Optimizations", getPackageName());
            if (batteryDialog != null && batteryDialog.isShowing()) {
                batteryDialog.dismiss();
                batteryDialog = null;
            }
        } else {
            if (batteryDialog == null) batteryDialog = new BatteryOptimizationDialog(this, this);
            if (!batteryDialog.isShowing()) batteryDialog.show();
        }
    }


    /**
     * @return true 允许单设备生效
     */
    public final boolean canEnableOneTouchUnlock(String deviceID) {
        printFormattedChunked("### Is \"%s\" permitted to enable One Touch Unlock?", deviceID);
        // The lock must be a known door lock whose detail flag is 2; anything else is refused
        // before any config is looked at.
        KdsLock lock = (KdsLock) lockRepository.getDevice(deviceID, DeviceType.DOOR_LOCK);
        if (lock == null) {
            printLongBuffered("### Not an legal smart lock device, forbidden!");
            return false;
        }

        if (lock.getDetailFlag() != 2) {
            printLongBuffered("### Invalid lock data, forbidden!");
            return false;
        }

        AutoUnlockConfig config = lock.getAutoUnlockConfig();
        if (lock.isShared()) { // 共享目标设备只与本地配置的冲突
            // For a shared lock, any stored config near the new one, host or shared, blocks it and
            // opens the conflict dialog without IsHost.
            AutoUnlockConfig exist = AutoUnlockManager.getInstance().findNearbyConfig(config);
            if (exist != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("Old", exist);
                bundle.putParcelable("New", config);
                AutoUnlockConflictDialog dialog = new AutoUnlockConflictDialog();
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), tag);
                return false;
            }
        } else { // 本地目标设备单设备生效，已启用即返回失败
            AutoUnlockManager.getInstance();
            boolean hostEnabled = false;
            // 已有非共享设备的配置即视为本地设备已启用
            synchronized (AutoUnlockManager.configs) {
                Iterator iterator = AutoUnlockManager.configs.entrySet().iterator();
                while (iterator.hasNext()) {
                    if (!((AutoUnlockConfig) ((Map.Entry) iterator.next()).getValue()).isShared()) {
                        hostEnabled = true;
                        break;
                    }
                }
            }
            if (hostEnabled) {
                printLongBuffered("### One host deivce enabled already, forbidden!");
                new NotifyDialog(this, AppUtils.getString(R.string.lock_auto_unlock_config_error_enable))
                        .show();
                return false;
            }
        }

        printFormattedChunked("### Enable One Touch Unlock for \"%s\" is permitted", deviceID);
        return true;
    }

    @Override
    public final void checkGeofence2(final String deviceID) {
        printFormattedChunked("### checkGeofence(\"%s\") ...", deviceID);

        KdsLock lock = (KdsLock) lockRepository.getDevice(deviceID, DeviceType.DOOR_LOCK);
        if (lock == null) {
            printLongBuffered("### Not an legal smart lock device, skip!");
            return;
        }

        if (lock.getDetailFlag() != 2) {
            printLongBuffered("### Invalid lock data, skip!");
            return;
        }

        AutoUnlockManager.getInstance();
        AutoUnlockConfig exist;
        synchronized (AutoUnlockManager.configs) {
            exist = (AutoUnlockConfig) AutoUnlockManager.configs.get(lock.getDeviceID());
        }
        // Four cases follow from whether a local config exists and whether the lock has
        // auto-unlock on. None and off does nothing; none and on adds; existing and off removes;
        // existing and on replaces the config when it changed, or else only starts the service.
        boolean isOn = lock.isAutoUnlockEnable();
        if (exist == null) {
            if (!isOn) { // do nothing
                printLongBuffered("### Geofence is disabled, skip!");
            } else {
                if (lock.isShared()) {
                    // A shared lock counts only while it is both shared master and share-enabled.
                    if (!lock.getExt().isSharedMaster() || !lock.getExt().isSharedEnable()) {
                        printLongBuffered("### Geofence of shared device is enabled but not granted, skip!");
                        return;
                    }

                    // On conflict the lock's stored flag is also switched off, with no result
                    // callback.
                    if (!canEnableOneTouchUnlock(lock.getDeviceID())) {
                        printLongBuffered("### Geofence config of shared device is conflict, skip!");
                        lock.updateAutoUnlockConfig(false, null, null);
                        return;
                    }

                    printLongChunked("### Geofence of shared device is enabled, should be activated!");
                } else {
                    printLongChunked("### Geofence of host device is enabled, should be activated!");
                }

                scheduleGeofenceAddition(lock.getAutoUnlockConfig());
            }
        } else {
            if (!isOn) {
                printLongBuffered("### Unexpected geofence exists, should be deactivated!");
                scheduleGeofenceRemoval(exist.getDeviceID());
            } else {
                if (lock.isShared()) {
                    if (!lock.getExt().isSharedMaster() || !lock.getExt().isSharedEnable()) {
                        printLongBuffered("### Shared device is unavailable, should be deactivated!");
                        scheduleGeofenceRemoval(exist.getDeviceID());
                        return;
                    }

                    AutoUnlockConfig config = lock.getAutoUnlockConfig();
                    // Configs are compared with equals; a changed one is queued as an addition,
                    // which overwrites the stored entry under the same device id in addGeofences.
                    if (!config.equals(exist)) {
                        printLongBuffered("### Geofence config of shared device was changed, should update!");
                        scheduleGeofenceAddition(config);
                    } else {
                        printLongBuffered("### Geofence of shared device was worked already, skip!");
                        // The service is started even when nothing changed, so a stored config
                        // that already matches still gets the service running.
                        AutoUnlockService.start();
                    }
                } else {
                    AutoUnlockConfig config = lock.getAutoUnlockConfig();
                    if (!config.equals(exist)) {
                        printLongBuffered("### Geofence config of host device was changed, should update!");
                        scheduleGeofenceAddition(config);
                    } else {
                        printLongBuffered("### Geofence of host device was worked already, skip!");
                        AutoUnlockService.start();
                    }
                }
            }
        }
    }

    public final void scheduleGeofenceAddition(AutoUnlockConfig config) {
        synchronized (pendingAddConfigs) {
            // Only an addition into an empty queue triggers a permission check; later ones are
            // appended and picked up by whichever uiCallback run copies the queue next.
            if (pendingAddConfigs.size() == 0) presenter.checkPermissions(false, getLocationPermissions());
            // Duplicates are found with equals, so a changed config for a device that is already
            // queued is still added; addGeofences then stores them in order, and the later one
            // wins.
            if (pendingAddConfigs.contains(config)) printFormattedBuffered("### increasedConfigs contains \"%s\", skip!", config.getDeviceID());
            else {
                printFormattedChunked("### Geofence of \"%s\" will be created ...", config.getDeviceID());
                pendingAddConfigs.add(config);
            }
        }
    }

    public final void scheduleGeofenceRemoval(String deviceID) {
        synchronized (pendingRemoveDeviceIds) {
            // Only the first id into an empty queue posts the task, so ids queued within the 5000
            // ms window are removed together. Example: A at 0 s posts it, B at 2 s is appended,
            // and both go at 5 s.
            if (pendingRemoveDeviceIds.size() == 0) {
                printLongChunked("### removeGeofencesTask will start after 5 seconds ...");
                BaseTaskActivity.postDelayed(5000L, removeGeofencesTask);
            }

            if (pendingRemoveDeviceIds.contains(deviceID)) printFormattedBuffered("### decreasedConfigs contains \"%s\", skip!", deviceID);
            else {
                printFormattedChunked("### Geofence of \"%s\" will be removed ...", deviceID);
                pendingRemoveDeviceIds.add(deviceID);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any scheduleGeofenceAddition, which calls presenter without a null
        // check.
        presenter = new PermissionChecker(this, uiCallback);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-checks only while the dialog is up, for example on return from the settings screen it
        // opened, so an exemption granted there closes it.
        if (batteryDialog != null && batteryDialog.isShowing()) {
            checkBatteryOptimization();
        }
    }

    /**
     * Only the local config map is changed here; GeofenceManager is used just for tracing. Each
     * config is stored under its device id, so a later config for the same id replaces an earlier
     * one. The map is saved once, then the listener is told and the service is started.
     */
    public static void addGeofences(ArrayList<AutoUnlockConfig> configs, final SetConfigsCallback listener) {
        AutoUnlockManager.getInstance();
        GeofenceManager client = GeofenceManager.getInstance();
        client.trace("### addGeofences ...");
        synchronized (AutoUnlockManager.configs) {
            for (AutoUnlockConfig config : configs) {
                AutoUnlockManager.configs.put(config.getDeviceID(), config);
            }
            AutoUnlockManager.saveConfigs();
        }
        listener.onSuccess();
        AutoUnlockService.start();
    }

    /**
     * Removes each key, saves once, reports success synchronously, and stops AutoUnlockService
     * once the map is empty; keys that are not present leave the map unchanged.
     */
    public static void removeGeofences(ArrayList<String> keys, final DelConfigsCallback listener) {
        AutoUnlockManager.getInstance();
        GeofenceManager client = GeofenceManager.getInstance();
        client.trace("### removeGeofences ...");
        synchronized (AutoUnlockManager.configs) {
            for (String key : keys) {
                AutoUnlockManager.configs.remove(key);
            }
            AutoUnlockManager.saveConfigs();
        }
        listener.onSuccess();
        if (AutoUnlockManager.getConfigCount() == 0) {
            AutoUnlockService.stop();
        }
    }

    /**
     * Single-config form of addGeofences, with the same store, save, notify and start order.
     */
    public static void addGeofence2(AutoUnlockConfig config, final GeofenceCallback listener) {
        AutoUnlockManager.getInstance();
        GeofenceManager client = GeofenceManager.getInstance();
        String deviceID = config.getDeviceID();
        client.trace("### addGeofence(\"%s\")", deviceID);
        synchronized (AutoUnlockManager.configs) {
            AutoUnlockManager.configs.put(deviceID, config);
            AutoUnlockManager.saveConfigs();
        }
        listener.onSuccess();
        AutoUnlockService.start();
    }
}
