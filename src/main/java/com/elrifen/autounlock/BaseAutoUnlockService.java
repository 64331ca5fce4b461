/*
 * Tracks which auto-unlock lock configs are inside their zone and runs a repeating Bluetooth
 * discovery cycle while that set is non-empty. Zone callbacks add or remove entries in the shared
 * targetConfigs list. The scan starts when the first entry arrives and stops when the last one
 * leaves. While scanning, scanCheckTask and scanToggleTask reschedule each other on the main
 * handler: four seconds of discovery, then a two-second pause, with a per-config timeout check at
 * every restart. Status and errors appear as notifications, and the foreground notice switches
 * between scanning and running text as the scan starts and stops.
 */
package com.elrifen.autounlock;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.elrifen.home.R;
import com.elrifen.home.model.AutoUnlockConfig;
import com.elrifen.home.ui.autounlock.AutoUnlockServiceDebugActivity;
import com.elrifen.jni.async.HandlerService;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.bluetooth.BleScanner;
import com.elrifen.jni.bluetooth.ZoneListener;
import com.elrifen.jni.compat.ForegroundCompat;
import com.elrifen.jni.geofence.ServiceBase;
import com.elrifen.jni.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import androidx.core.app.NotificationCompat;

public abstract class BaseAutoUnlockService extends ServiceBase implements ZoneListener {

    /**
     * Static, so every service instance shares one set of in-zone configs. The wrapper
     * synchronizes single calls, but the check-then-change sequences and the iterations below hold
     * the list's own monitor explicitly.
     */
    public static final List<AutoUnlockConfig> targetConfigs = Collections.synchronizedList(new ArrayList<>());

    public NotificationManager notificationManager;

    /**
     * Guards startScan and stopScan so each runs its setup or teardown only once per transition.
     */
    public boolean scanning;
    /**
     * Set from elapsedRealtime in milliseconds, only when the list goes from empty to non-empty.
     * Every config's timeout is measured from this one moment, not from that config's own entry.
     */
    public long scanStartTime;


    /**
     * 检测扫描超时的任务
     * 第一个设备进入区域时启动
     */
    public final Runnable scanCheckTask = new Runnable() {
        @Override
        public void run() {
            // Holds the list lock for the whole pass, so zone callbacks cannot add or remove
            // entries between the timeout sweep and the emptiness check.
            synchronized (targetConfigs) {
                long now = SystemClock.elapsedRealtime();
                long duration = now - scanStartTime;
                logFormat("BLUETOOTH_SCAN is running %d seconds, now checking timeout ...", duration / 1000);
                boolean modified = false;
                for (Iterator<AutoUnlockConfig> iterator = targetConfigs.iterator(); iterator.hasNext(); ) {
                    AutoUnlockConfig config = iterator.next();
                    // Configs with a timeout under 5 minutes never expire here; they stay until
                    // they leave the zone.
                    if (config.getTimeout() < 5) continue;
                    // Timeout is in minutes. A value of 10 gives 600000 ms, so the config is
                    // dropped if scanning began 601 seconds ago and kept at 599 seconds.
                    if (config.getTimeout() * 60000L < duration) {
                        logFormat("BLUETOOTH_SCAN for \"%s\" timeout!(%d minutes)", config.getDeviceID(), config.getTimeout());
                        // The device is dropped through removeDevice and through the iterator, so
                        // the ongoing loop is not disturbed, and the user gets an error notice
                        // naming its alias.
                        removeDevice(config.getDeviceID());
                        iterator.remove();
                        String notification = AppUtils.getString(R.string.lock_auto_unlock_notification_error_scan_timeout, config.getAlias());
                        showErrorNotification(notification);
                        modified = true;
                    }
                }
                if (modified) logTargetDevices();
                // When every entry has timed out, the whole scan is torn down and no further task
                // is posted.
                if (targetConfigs.size() == 0) {
                    logEvent("BLUETOOTH_SCAN for none");
                    stopScan();
                    return;
                }
                logEvent("BLUETOOTH_SCAN starting ...");
                // On success, discovery runs for 4 seconds before scanToggleTask stops it. If
                // discovery cannot start, this check is retried after 2 seconds, and the timeout
                // sweep runs again.
                if (BleScanner.getInstance().startDiscovery()) {
                    logFormat("BLUETOOTH_SCAN will hold %d seconds ...", 4);
                    HandlerService.postOnMain(4 * 1000, scanToggleTask);
                } else {
                    logFormat("BLUETOOTH_SCAN will try to start after %d seconds ...", 2);
                    HandlerService.postOnMain(2 * 1000, scanCheckTask);
                }
            }
        }
    };

    /**
     * 停止扫描并检测
     */
    public final Runnable scanToggleTask = new Runnable() {
        @Override
        public void run() {
            logEvent("BLUETOOTH_SCAN stopping ...");
            // After a successful stop, the check task restarts discovery 2 seconds later; a failed
            // stop is retried every 2 seconds. Nothing here reads targetConfigs, so the list lock
            // is not taken.
            boolean stopped = BleScanner.getInstance().stopDiscovery();
            if (stopped) {
                logFormat("BLUETOOTH_SCAN will start after %d seconds ...", 2);
                HandlerService.postOnMain(2 * 1000, scanCheckTask);
            } else {
                logFormat("BLUETOOTH_SCAN will try to stop after %d seconds ...", 2);
                HandlerService.postOnMain(2 * 1000, scanToggleTask);
            }
        }
    };

    /**
     * Writes each target's fields through AppUtils.format with both passwords masked. It iterates
     * the synchronized list, and the callers in this class call it while holding the targetConfigs
     * lock.
     */
    public static void logTargetDevices() {
        AppUtils.format("# --------- Working target devices (%d) --------", targetConfigs.size());
        for (AutoUnlockConfig config : targetConfigs) {
            AppUtils.format("# did       : %s", config.getDid());
            AppUtils.format("# device ID : %s", config.getDeviceID());
            AppUtils.format("# shared    : %s", config.isShared());
            AppUtils.format("# model     : %s", config.getModel());
            AppUtils.format("# MAC       : %s", config.getMac());
            AppUtils.format("# alias     : %s", config.getAlias());
            AppUtils.format("# systemID  : %s", AppUtils.bytesToHex(config.getSystemID()));
            AppUtils.format("# password1 : %s", "******");
            AppUtils.format("# password2 : %s", "******");
            AppUtils.format("# timeout   : %d", config.getTimeout());
        }
    }

    /**
     * Abstract hook for subclasses; nothing in this class calls it.
     */
    public abstract void handleConfig(AutoUnlockConfig config);

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        // Stops the scan first, which removes the pending scan tasks and unregisters the receiver
        // before the base service is torn down.
        stopScan();
        super.onDestroy();
    }

    @Override
    public final void onDeviceEnterZone(ArrayList configs) {
        synchronized (targetConfigs) {
            // Captured before any add, so the scan starts only on the change from no targets to
            // some. An empty input on an empty list still starts a scan, and the first check then
            // stops it.
            boolean shouldScan = targetConfigs.size() == 0;
            for (AutoUnlockConfig config : (ArrayList<AutoUnlockConfig>) configs) {
                AppUtils.format("# Try to add target device \"%s\" ...", config.getDeviceID());
                // Entries that are equal per AutoUnlockConfig.equals are skipped, so a repeated
                // enter event neither adds a second entry nor shows another notice.
                if (!targetConfigs.contains(config)) {
                    targetConfigs.add(config);
                    String notification = AppUtils.getString(R.string.lock_auto_unlock_notification_in_tmpl, config.getAlias());
                    AppUtils.format("### %s", notification);
                    showNotification(notification);
                    logConfig(config, AppUtils.getString(R.string.lock_auto_unlock_notification_in));
                    // When a listener is attached, it is cast to the debug screen. That screen
                    // logs the event and marks the inside state if the event concerns the lock it
                    // shows.
                    if (lifecycleListener != null) {
                        String deviceID = config.getDeviceID();
                        AutoUnlockServiceDebugActivity activity = (AutoUnlockServiceDebugActivity) lifecycleListener;
                        activity.printFormattedChunked("%s onDeviceEnterZone %s", activity.lock.getDeviceID(), deviceID);
                        if (TextUtils.equals(activity.lock.getDeviceID(), deviceID)) {
                            activity.showInsideState(true);
                        }
                    }
                }
            }
            logTargetDevices();
            if (shouldScan) {
                // Resets the timeout origin that all configs share.
                scanStartTime = SystemClock.elapsedRealtime();
                startScan();
            }
        }
    }

    @Override
    public final void onDeviceExitZone(ArrayList configs) {
        synchronized (targetConfigs) {
            for (AutoUnlockConfig config : (ArrayList<AutoUnlockConfig>) configs) {
                AppUtils.format("# Try to remove target device \"%s\" ...", config.getDeviceID());
                // Matches on device ID rather than equals and keeps looping, so every entry with
                // that ID is removed. The notice uses the alias from the incoming config.
                for (Iterator<AutoUnlockConfig> iterator = targetConfigs.iterator(); iterator.hasNext(); ) {
                    AutoUnlockConfig next = iterator.next();
                    if (next.getDeviceID().equals(config.getDeviceID())) {
                        iterator.remove();
                        String notification = AppUtils.getString(R.string.lock_auto_unlock_notification_out_tmpl, config.getAlias());
                        AppUtils.format("### %s", notification);
                        showNotification(notification);
                        logConfig(config, AppUtils.getString(R.string.lock_auto_unlock_notification_out));
                        if (lifecycleListener != null) {
                            String deviceID = config.getDeviceID();
                            AutoUnlockServiceDebugActivity activity = (AutoUnlockServiceDebugActivity) lifecycleListener;
                            activity.printFormattedChunked("%s onDeviceExitZone %s", activity.lock.getDeviceID(), deviceID);
                            if (TextUtils.equals(activity.lock.getDeviceID(), deviceID)) {
                                activity.showInsideState(false);
                            }
                        }
                    }
                }
            }
            logTargetDevices();
            // With the last target gone, the scan cycle ends; otherwise it keeps running for the
            // remaining targets.
            if (targetConfigs.size() == 0) stopScan();
        }
    }

    public final void showErrorNotification(String text) {
        // Posted on the channel with ID Notice; the big-text style lets long error messages show
        // in full.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Notice");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(AppUtils.getString(R.string.lock_auto_unlock_notification_error_title));
        builder.setContentText(text);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        builder.setAutoCancel(false);
        Notification notification = builder.build();
        if (notificationManager != null) {
            // Uses a random ID from AppUtils.randomInt instead of a fixed one. Nothing is shown
            // while notificationManager is null, which is the case before onCreate runs.
            notificationManager.notify(AppUtils.randomInt(10000, 1), notification);
        }
    }

    public final void showForegroundNotification(String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Notice");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(AppUtils.getString(R.string.lock_auto_unlock));
        builder.setContentText(text);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        Notification notification = builder.build();
        // From Android Q onward, the foreground start goes through ForegroundCompat. Older
        // versions use the fixed ID 10003, so repeated calls update the same ongoing notice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundCompat.startForegroundCompat(this, notification);
        } else {
            startForeground(10003, notification);
        }
    }

    public final void showNotification(String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Notice");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(AppUtils.getString(R.string.lock_auto_unlock));
        builder.setContentText(text);
        builder.setAutoCancel(false);
        Notification notification = builder.build();
        if (notificationManager != null) {
            notificationManager.notify(AppUtils.randomInt(10000, 1), notification);
        }
    }

    public final void startScan() {
        // The flag is raised before any setup, so later calls return here until stopScan clears
        // it.
        if (scanning) {
            logEvent("BLUETOOTH_SCAN started already");
            return;
        }
        scanning = true;
        logEvent("BLUETOOTH_SCAN start");
        BleScanner scanner = BleScanner.getInstance();
        try {
            // Listens for adapter state changes, discovery start and finish, and found devices. A
            // registration failure is only logged, and scanning still goes on.
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
            filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
            filter.addAction("android.bluetooth.device.action.FOUND");
            filter.setPriority(1000);
            SessionApplication.instance.registerReceiver(scanner.receiver, filter);
        } catch (Exception e) {
            scanner.LOGI("startBleBroadcastListen failed![%s]", e.getMessage());
        }
        // Routes scanner events to this service; stopScan sets it back to null.
        scanner.listener = this;
        // With zero delay, the first check and discovery start run on the main handler's next
        // pass.
        HandlerService.postOnMain(0, scanCheckTask);
        showForegroundNotification(AppUtils.getString(R.string.lock_auto_unlock_notification_scanning));
    }

    public final void stopScan() {
        // Fetched before the flag check. Both scan tasks must be removed below, or they would keep
        // rescheduling each other after the scan is marked stopped.
        Handler handler = HandlerService.mainHandler;
        if (!scanning) {
            logEvent("BLUETOOTH_SCAN finished already");
            return;
        }
        scanning = false;
        logEvent("BLUETOOTH_SCAN finish");
        try {
            handler.removeCallbacks(scanToggleTask);
        } catch (Exception e) {}
        try {
            handler.removeCallbacks(scanCheckTask);
        } catch (Exception e) {}
        BleScanner scanner = BleScanner.getInstance();
        try {
            // If registration failed in startScan, unregistering throws here; the exception is
            // only logged so that teardown continues.
            SessionApplication.instance.unregisterReceiver(scanner.receiver);
        } catch (Exception e) {
            scanner.LOGI("stopBleBroadcastListen failed![%s]", e.getMessage());
        }
        scanner.listener = null;
        BleScanner.getInstance().stopDiscovery();
        // Keeps the service in the foreground with the running text rather than removing the
        // notice.
        showForegroundNotification(AppUtils.getString(R.string.lock_auto_unlock_notification_running));
    }
}
