/*
 * Foreground service that connects to one lock at a time over Bluetooth and runs the one-touch
 * unlock handshake for a config handed to handleConfig. handleConfig stores the config and posts
 * retryTask, which connects through the shared BleSmartLock. The LockConnectionListener callbacks
 * then either retry via reconnect, give up through failureTask, or, once connected, post authTask
 * to send the session-key packet. A lock report of a finished unlock posts a record through
 * deviceShareApi, shows a notification and runs successTask, which clears every target device.
 * failureTask removes only the current device and rescans if others remain.
 */
package com.elrifen.home.business.smartlock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.AutoUnlockConfig;
import com.elrifen.home.model.KdsLockRecord;
import com.elrifen.home.ui.autounlock.AutoUnlockServiceDebugActivity;
import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.jni.async.HandlerService;
import com.elrifen.jni.async.ParamRunnable2;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.autounlock.ActionCallback;
import com.elrifen.autounlock.AutoUnlockCallback;
import com.elrifen.autounlock.AutoUnlockNotifyCallback;
import com.elrifen.autounlock.BaseAutoUnlockService;
import com.elrifen.autounlock.LockInfo;
import com.elrifen.autounlock.OneTouchUnlockCallback;
import com.elrifen.autounlock.SessionKeyAuthenticator;
import com.elrifen.jni.common.ByteUtils;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.service.ServiceManager;
import com.elrifen.jni.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

public class AutoUnlockService extends BaseAutoUnlockService implements LockConnection.LockConnectionListener {
    /**
     * Set in onCreate and cleared in onDestroy; null whenever the service is not running.
     */
    public static AutoUnlockService instance;
    /**
     * Guards cancelTimer: the timer is only cancelled while this flag is true.
     */
    public boolean timerActive;
    public Timer timer;
    /**
     * Connection attempts for the current config; reconnect gives up once it passes 5.
     */
    public int retryCount;
    /**
     * Device currently being unlocked; null when idle, which the listener callbacks check before
     * acting.
     */
    public AutoUnlockConfig config;
    public SessionKeyAuthenticator authHelper;
    public BleSmartLock bleConnection;

    /**
     * Runs on the main handler after a successful unlock. It clears the connection's handlers and
     * listener and disconnects, and updates the debug screen if one is attached. Then, under the
     * list's lock, it removes every target device, not just this one, and empties the target list.
     */
    public final ParamRunnable2<Void> successTask = new ParamRunnable2<Void>() {
        @Override
        public void execute(Void[] params) {
            cancelTimer();
            bleConnection.clearHandlers();
            bleConnection.connectListener = null;
            bleConnection.disconnect();
            String devId = config.getDeviceID();
            AppUtils.format("# \"%s\" One Touch Unlock success", devId);
            synchronized (targetConfigs) {
                if (lifecycleListener != null) {
                    final AutoUnlockServiceDebugActivity activity = (AutoUnlockServiceDebugActivity) lifecycleListener;
                    activity.printFormattedChunked("%s onAutoUnlockSuccess %s", activity.lock.getDeviceID(), devId);
                    if (TextUtils.equals(activity.lock.getDeviceID(), devId)) {
                        activity.showInsideState(false);
                    }
                }
                for (AutoUnlockConfig cfg : targetConfigs) {
                    removeDevice(cfg.getDeviceID());
                }
                targetConfigs.clear();
            }
            // Cleared last so the listener callbacks ignore any later events for this device.
            config = null;
        }
    };

    /**
     * Failure path, given an error message as params[0]. It also removes pending auth and retry
     * posts so a queued attempt cannot reconnect after giving up.
     */
    public final ParamRunnable2<String> failureTask = new ParamRunnable2<String>() {
        @Override
        public void execute(String[] params) {
            String msg = params[0];
            cancelTimer();
            HandlerService.mainHandler.removeCallbacks(authTask);
            HandlerService.mainHandler.removeCallbacks(retryTask);
            bleConnection.clearHandlers();
            bleConnection.connectListener = null;
            bleConnection.disconnect();

            // An empty message skips the error notification; params is only reset after one is
            // shown.
            if (!TextUtils.isEmpty(msg)) {
                showErrorNotification(msg);
                this.params = null;
            }
            String devId = config.getDeviceID();
            synchronized (targetConfigs) {
                AppUtils.format("# Try to remove target device \"%s\" ...", devId);
                if (lifecycleListener != null) {
                    final AutoUnlockServiceDebugActivity activity = (AutoUnlockServiceDebugActivity) lifecycleListener;
                    activity.printFormattedChunked("%s onAutoUnlockFailed %s", activity.lock.getDeviceID(), devId);
                    if (TextUtils.equals(activity.lock.getDeviceID(), devId)) {
                        activity.showInsideState(false);
                    }
                }
                removeDevice(devId);

                // Drops every config with this device id, duplicates included, then scans again
                // only if other targets are left.
                Iterator<AutoUnlockConfig> iterator = targetConfigs.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getDeviceID().equals(devId)) {
                        iterator.remove();
                    }
                }
                logTargetDevices();
                if (targetConfigs.size() != 0) {
                    startScan();
                }
            }
            config = null;
        }
    };

    public AutoUnlockService() {
        super();
        retryCount = 0;
    }

    public synchronized static AutoUnlockService getInstance() {
        return instance;
    }

    public static synchronized void start() {
        startService(false);
    }

    /**
     * If the service already runs, only its debug flag changes; otherwise the flag travels as the
     * DebugMode extra read in onStartCommand. From API 26 the service is launched with
     * startForegroundService, and onCreate then shows the foreground notification.
     */
    public static synchronized void startService(boolean isDebug) {
        AutoUnlockService sInstance = getInstance();
        if (sInstance != null) {
            sInstance.setDebugMode(isDebug);
        } else {
            Intent intent = new Intent(SessionApplication.instance, AutoUnlockService.class);
            intent.putExtra("DebugMode", isDebug);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(SessionApplication.instance, intent);
            } else {
                SessionApplication.instance.startService(intent);
            }
        }
    }

    public static synchronized void stop() {
        AutoUnlockService sInstance = getInstance();
        if (sInstance == null) {
            return;
        }
        sInstance.stopSelf();
    }

    /**
     * Worked example: calls one to five each post retryTask after 250 ms. The sixth finds
     * retryCount at 6, resets it to 0 and routes a connection-error message to failureTask.
     */
    public final void reconnect() {
        AppUtils.format("# \"%s\" try to reconnect ...", config.getDeviceID());
        retryCount++;
        if (retryCount > 5) {
            logConfig(config, "BLUETOOTH_CONNECT retry too much times");
            retryCount = 0;
            String msg = AppUtils.getString(R.string.lock_auto_unlock_notification_error_conn_tmpl, config.getAlias());
            showErrorNotification2(msg);
        } else {
            HandlerService.postOnMain(250L, retryTask);
        }
    }

    public final void showErrorNotification2(String msg) {
        // failureTask reads the message from params[0], so it is stored before posting with no
        // delay.
        failureTask.params = new String[]{msg};
        HandlerService.postOnMain(0L, failureTask);
    }

    public final void cancelTimer() {
        if (!timerActive) {
            return;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timerActive = false;
    }

    /**
     * One connection attempt; the result arrives through this service's listener callbacks.
     */
    public final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            logConfigEventFormatted(config, "BLUETOOTH_CONNECT working [No.%d]", retryCount);
            bleConnection.connect(config.getBleLock(), AutoUnlockService.this);
        }
    };

    @Override
    public void onDisconnected(LockInfo lockInfo) {
        AppUtils.format("# \"%s\" disconnected", lockInfo.deviceId);
        // Events arriving while no device is being unlocked, or for another device, are ignored.
        if (config == null) {
            return;
        }
        if (lockInfo.deviceId.equals(config.getDeviceID())) {
            logConfig(config, "Bluetooth device disconnected.");
            cancelTimer();
            reconnect();
        }
    }

    @Override
    public void onConnectFailed(LockInfo lockInfo, AlfredError err) {
        AppUtils.format("# \"%s\" connect failed!", lockInfo.deviceId);
        if (config == null) {
            return;
        }
        if (lockInfo.deviceId.equals(config.getDeviceID())) {
            logConfigEventFormatted(config, "Bluetooth device connect failed(%s).", err.toDescription());
            reconnect();
        }
    }

    @Override
    public void onPairingCheck(LockInfo lockInfo) {
        AppUtils.format("# \"%s\" connected", lockInfo.deviceId);
        if (config == null) {
            return;
        }
        if (lockInfo.deviceId.equals(config.getDeviceID())) {
            logConfig(config, "Bluetooth device connected.");
            // Setting the count to 5 means a later disconnect makes reconnect reach 6 and fail at
            // once, instead of retrying an established session.
            retryCount = 5;
            // Authentication starts 250 ms later; meanwhile the handler for command type 5 routes
            // reports to reportCallback.
            HandlerService.postOnMain(250L, authTask);
            bleConnection.registerHandler((byte) 5, reportCallback);
        }
    }

    /**
     * Builds the first handshake packet: the authenticator is reset and keyed from the config's
     * two passwords, and the system ID is copied into a zero-filled 16-byte block.
     */
    public final Runnable authTask = new Runnable() {
        @Override
        public void run() {
            bleConnection.registerHandler((byte) 8, new AutoUnlockNotifyCallback(AutoUnlockService.this));
            authHelper.clear();
            authHelper.setKeyPrefix(config.getPassword1());
            authHelper.setKeySuffix(config.getPassword2());
            byte[] uidb = config.getSystemID();
            byte[] data = new byte[16];
            Arrays.fill(data, (byte) 0);
            // Copies uidb.length bytes, so a system ID longer than 16 bytes would throw; shorter
            // ones are padded with zeros.
            System.arraycopy(uidb, 0, data, 0, uidb.length);

            byte[] cmdBytes = ByteUtils.buildPacket((byte) 1, data);
            bleConnection.addWriteTask((byte) 1, cmdBytes, 5000L, new AutoUnlockCallback(AutoUnlockService.this));
        }
    };

    /**
     * Sends command type 2 with the fixed payload 0, 4, 1 followed by zeros, handled by
     * OneTouchUnlockCallback.
     */
    public final Runnable statusTask = new Runnable() {
        @Override
        public void run() {
            byte[] data = new byte[16];
            Arrays.fill(data, (byte) 0);
            data[0] = 0;
            data[1] = 4;
            data[2] = 1;
            byte[] cmdBytes = ByteUtils.buildPacket((byte) 2, data);
            bleConnection.addWriteTask((byte) 2, cmdBytes, 5000L, new OneTouchUnlockCallback(AutoUnlockService.this));
        }
    };

    @Override
    public void onStatusChanged(LockInfo status) {
        if (config == null) {
            return;
        }
        // A lock reporting update mode is not retried; failureTask gets the OAD connection-error
        // message straight away.
        if (status.deviceId.equals(config.getDeviceID())) {
            logConfig(config, "Bluetooth device connected in the abnormal update mode.");
            String msg = AppUtils.getString(R.string.lock_auto_unlock_notification_error_conn_OAD_tmpl, config.getAlias());
            showErrorNotification2(msg);
        }
    }

    /**
     * Starts a new unlock attempt: drops any current connection, resets the retry budget and
     * connects after 250 ms.
     */
    @Override
    public final void handleConfig(AutoUnlockConfig cfg) {
        config = cfg;
        bleConnection.disconnect();
        retryCount = 0;
        HandlerService.postOnMain(250L, retryTask);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logEvent("One-Touch Unlock Service onCreate");
        instance = this;
        // Lazily creates the shared BLE lock connection
        if (BleSmartLock.instance == null) {
            // Double-checked so concurrent creators end up sharing one BleSmartLock.
            synchronized (BleSmartLock.class) {
                if (BleSmartLock.instance == null) {
                    BleSmartLock.instance = new BleSmartLock();
                }
            }
        }
        bleConnection = BleSmartLock.instance;
        authHelper = SessionKeyAuthenticator.getInstance();

        String msg = AppUtils.getString(R.string.lock_auto_unlock_notification_running);
        showForegroundNotification(msg);
        ServiceManager.getInstance().init();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AutoUnlockService sInstance = getInstance();
        // The extra is set by startService; a missing one means non-debug.
        boolean isDebug = intent.getBooleanExtra("DebugMode", false);
        sInstance.setDebugMode(isDebug);
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        logEvent("One-Touch Unlock Service onDestroy");
        instance = null;
        try {
            // Clears every pending post on the shared main handler, including retryTask, authTask
            // and the success and failure tasks.
            HandlerService.mainHandler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {
        }
        if (notificationManager != null) {
            notificationManager.cancel(10001);
        }
        stopForeground(true);
        // Handlers and listener are detached before disconnecting, as in both tasks, so the shared
        // connection holds no reference to this service through them.
        authHelper.clear();
        authHelper = null;
        bleConnection.clearHandlers();
        bleConnection.connectListener = null;
        bleConnection.disconnect();
        bleConnection = null;
        super.onDestroy();
    }

    /**
     * Receives reports registered for command type 5; errors on that channel are ignored.
     */
    public final ActionCallback reportCallback = new ActionCallback() {
        @Override
        public void onError(byte cmdType, AlfredError error) {
        }

        @Override
        public void onData(byte cmdType, byte[] data) {
            AutoUnlockService sInstance = AutoUnlockService.this;
            Runnable successTask = sInstance.successTask;
            AppUtils.format("# onRecive autounlock report: %s", AppUtils.bytesToHex(data));
            // Report of a completed auto unlock
            if (data[4] == 1 && data[6] == 2) {
                try {
                    // Removes a success post that may already be queued, so the one posted at the
                    // end runs once.
                    HandlerService.mainHandler.removeCallbacks(successTask);
                } catch (Exception ignored) {
                }

                KdsLockRecord record = new KdsLockRecord();
                record.setType(104);
                record.setIndex(0);
                // The unlock time is read from byte 8 of the report and logged as a type-104
                // record.
                long time = ByteUtils.readTime(8, data);
                record.setTime(time);

                List<KdsLockRecord> list = new ArrayList<>();
                list.add(record);

                ApiHolder.deviceShareApi.postLog(config.getDid(), list, null);
                Intent intent = new Intent();
                intent.setClass(sInstance, MainActivity.class);
                int flags = PendingIntent.FLAG_CANCEL_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flags |= PendingIntent.FLAG_IMMUTABLE;
                }
                PendingIntent pdtIntent = PendingIntent.getActivity(sInstance, 0, intent, flags);
                String name = config.getAlias();
                String message;
                // Without an alias the generic text is used instead of the name template.
                if (TextUtils.isEmpty(name)) {
                    message = AppUtils.getString(R.string.lock_auto_unlock_notification_unlocked);
                } else {
                    message = AppUtils.getString(R.string.lock_auto_unlock_notification_unlocked_tmpl, name);
                }
                NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(sInstance, "Notice");
                notiBuilder.setSmallIcon(R.mipmap.ic_launcher);
                String title = AppUtils.getString(R.string.lock_auto_unlock);
                notiBuilder.setContentTitle(title);
                notiBuilder.setContentText(message);
                notiBuilder.setAutoCancel(true);
                notiBuilder.setContentIntent(pdtIntent);
                Notification autoNoti = notiBuilder.build();
                NotificationManager oldNotiMgr = sInstance.notificationManager;
                if (oldNotiMgr != null) {
                    // A random id, unlike the fixed per-type ids for push messages, lets several
                    // unlock notices stand side by side.
                    int id = AppUtils.randomInt(10000, 1);
                    oldNotiMgr.notify(id, autoNoti);
                }
                HandlerService.postOnMain(0, successTask);
            }
        }
    };

    public final byte[] emptyStatus = new byte[]{(byte) 0xFF};
}
