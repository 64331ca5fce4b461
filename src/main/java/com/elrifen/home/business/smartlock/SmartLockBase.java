/*
 * Runs a BLE smart lock session on top of a shared BleSmartLock manager and registers itself as
 * that manager's listener. connect checks its input and whether the manager is busy, then hands
 * the device over. The pairing check loads session keys into the shared SessionKeyAuthenticator
 * and then either authenticates or goes straight to onConnected, which starts a watchdog timer and
 * registers notify handlers. Those handlers parse lock reports by byte offset, update the cached
 * KdsLock, report changes to the platform, post EventBus events and raise alarm notifications.
 * Requests carry 16-byte payloads, and the inner callback classes tie a request to a one-shot
 * notify handler; onDisconnected removes the handlers, timer, listener and keys.
 */
package com.elrifen.home.business.smartlock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.KdsLockRecord;
import com.elrifen.home.model.RecordType;
import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.autounlock.ActionCallback;
import com.elrifen.autounlock.ConnectionWatchdogTask;
import com.elrifen.autounlock.LockInfo;
import com.elrifen.autounlock.SessionKeyAuthenticator;
import org.greenrobot.eventbus.EventBus;
import com.elrifen.jni.common.ByteUtils;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import androidx.core.app.NotificationCompat;

/**
 * It stands for platform public interface
 */
public abstract class SmartLockBase extends BaseTaskObject
       implements LockConnection, LockConnection.LockConnectionListener {

    /**
     * Zero, assigned in the static initializer below rather than inline.
     */
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Shared BleSmartLock singleton: every SmartLockBase instance talks to the same manager, which
     * is why connect rejects a second lock while one is active.
     */
    public final BleSmartLock lockManager;

    /**
     * Caller's listener, set by connect and cleared in onDisconnected; this class forwards its
     * listener events to it only while it is non-null.
     */
    public LockConnectionListener listener;

    /**
     * Process-wide authenticator from getInstance; its keys are cleared at each pairing check and
     * on disconnect, so they belong to the current session only.
     */
    public final SessionKeyAuthenticator connector;

    /**
     * Creates the BleSmartLock singleton on first use, checking again inside the class lock so
     * that two objects built at once do not each create one; later objects reuse it.
     */
    public SmartLockBase() {
        // Get lock instance for Ble mode
        if (BleSmartLock.instance == null) {
            synchronized (BleSmartLock.class) {
                if (BleSmartLock.instance == null) {
                    BleSmartLock.instance = new BleSmartLock();
                }
            }
        }
        lockManager = BleSmartLock.instance;

        // Create authentication builder
        connector = SessionKeyAuthenticator.getInstance();
    }

    /**
     * Connect to the given BLE lock
     */
    public final void connect(LockInfo device, LockConnectionListener listener) {
        // Pre-check lock data
        if (device == null || TextUtils.isEmpty(device.mac)) {
            // A null device or an empty MAC is rejected with REQUEST_ILLEGAL_PARAMETER; the
            // listener argument is told rather than the field, since no connection was started.
            if (listener != null) {
                listener.onConnectFailed(
                        device,
                        AlfredError.REQUEST_ILLEGAL_PARAMETER
                );
            }
            return;



        }
        // Check pending lock connection
        if (lockManager.device != null && lockManager.transceiver.isReady()) {
            // When the manager already holds a device with a ready transceiver, another session is
            // live: the new request fails with CONNECTION_OCCUPIED and the current listener stays
            // in place.
            if (listener != null) {
                listener.onConnectFailed(
                        device,
                        AlfredError.CONNECTION_OCCUPIED
                );
            }
            return;
        }

        // Prepare for authentication 
      this.listener = listener;
       // Must after this.listener initialized 
        lockManager.connect(device, this);
    }

    /**
     * Request builder with time limit
     */
    public final void sendRequestWithTimeout(byte action, byte[] data, int timeout, final Converter<byte[], AlfredError> callback) {
        // Payloads must be exactly 16 bytes; any other length fails the callback at once and
        // nothing is sent. buildPacket then wraps the action and payload into the packet that is
        // queued.
        if (data.length != 16) {
            warn("Illegal payload data!");
            callback.onFail(AlfredError.REQUEST_ILLEGAL_PARAMETER);
            return;
        }
        // Make request packets
        byte[] packet = ByteUtils.buildPacket(action, data);

        // Queues the packet with the caller's timeout; the plain wrapper only forwards success or
        // failure to the Converter.
        lockManager.addWriteTask(action, packet, timeout, new PlainRequestCallback(callback));
    }
    /**
     * Send request with the default timeout
     */
    public final void sendRequest(byte action, byte[] data, Converter<byte[], AlfredError> callback) {
        // Same 16-byte rule as sendRequestWithTimeout: a 15- or 20-byte payload, for example,
        // calls onFail with REQUEST_ILLEGAL_PARAMETER and nothing is queued.
        if (data.length != 16) {
            warn("Illegal payload data!");
            callback.onFail(AlfredError.REQUEST_ILLEGAL_PARAMETER);
            return;
        }
        // Make request packets
        byte[] packet = ByteUtils.buildPacket(action, data);

        TimedRequestCallback finalCallback = new TimedRequestCallback(callback);

        // A fixed timeout of 5000 is used for every request sent through this path, including
        // those from sendNotifyRequest.
        lockManager.addWriteTask(action, packet, 5000L, finalCallback);
    }

    /**
     * Send request to BLE lock and register a handler for its notify
     */
    public final void sendNotifyRequest(byte request, byte[] payload, RequestCallback requestCallback, byte notify, NotifyCallback notifyCallback) {
        trace("# Request 0x%02X, register notify 0x%02X", request, notify);

        // The notify handler is registered before the request is sent, so a reply that comes right
        // after the write finds it; notifyId lets the handler remove itself after one result.
        notifyCallback.notifyId = notify;
        lockManager.registerHandler(notify, notifyCallback);

        // The request callback stores the notify ID, not the request ID, so that a failed write
        // removes the notify handler, which would otherwise stay registered.
        requestCallback.requestId = notify;
        sendRequest(request, payload, requestCallback);
    }
   

    /**
     * Handle after the lock is ready, start heartbeat and register notify callbacks
     */
    public final void onConnected(LockInfo device) {
        // Reports the pairing result to the caller's listener, not to this object's own
        // onPairingCheck, so the pairing check does not run again.
        if (listener != null) {
            listener.onPairingCheck(device);
        }

        // Enable device status monitor
        LockController smartLock = (LockController) this;
        // ready keeps a second connect event from starting another timer; the watchdog
        // runs first after 5 s and then every 5 s.
        if (smartLock.ready) {
            // Reached on a repeated connect event while the timer from the first event still runs;
            // this object must be a LockController, since the cast above throws for any other
            // subclass.
            smartLock.warn("Heartbeat is active, skip!");
        } else {
            (smartLock.timer = new Timer()).schedule(new ConnectionWatchdogTask(smartLock), 5000L, 5000L);
            smartLock.trace("Heartbeat started!");
            // Set only after scheduling, and reset in onDisconnected once the timer is cancelled.
            smartLock.ready = true;
        }

        // Register Ble lock call backs
        registerNotifyCallbacks(device);
    }

    /**
     * Register Ble lock callbacks
     */
    public final void registerNotifyCallbacks(LockInfo device) {
        // The report handlers for notify IDs 5, 7 and 27 are registered for every lock and stay
        // until clearHandlers runs in onDisconnected.
        lockManager.registerHandler((byte) 5, operationReportCallback);
        lockManager.registerHandler((byte) 7, alarmReportCallback);
        lockManager.registerHandler((byte) 27, extraOperationCallback);

        // ML2 lock register
        KdsLock lock = DeviceManagerFacade.getInstance().getLock(device.did);
        // The record handler on 26 is added only when the local repository knows this did and
        // marks it ML2; an unknown lock gets no record reports.
        if (lock != null && lock.isDeviceML2()) {
            lockManager.registerHandler((byte) 26, recordReportCallback);
        }
    }

    /**
     * Handle operation REST_report
     */
    public final ActionCallback operationReportCallback = new ActionCallback() {
        // Errors on this long-lived report handler are ignored, and the handler stays registered.
        @Override
        public void onError(byte requestId, AlfredError error) {
            // Do nothing
        }

        @Override
        public void onData(byte requestId, byte[] data) {
            // A report is handled only when data[4] is 1; data[5] chooses between a lock-state
            // report and the settings report with value 9, which is parsed further down.
            trace("# onRecive operation report: %s", AppUtils.bytesToHex(data));
           
            // Check operation report message
            if (data[4] != 1) {
                return;
            }

            // Reports are dropped when the manager holds no connected device.
            final LockInfo device = lockManager.device;
            if (device == null) {
                error("Illegal connected device data!");
                return;
            }

            if (data[5] != 9) {
                // data[6] is the state: 1 posts status 3; 2 posts status 2 and may log an app
                // unlock; 16 or 17 post status 2 without a log; any other value posts nothing.
                byte status = data[6];
                if (status == 1) {
                    // Notify lock status
                    EventBus.getDefault().post(
                            new com.elrifen.jni.event.KdsLockStatusChangedEvent(device.did, 3));
                } else if (status == 2) {
                    // Notify unlock status
                    EventBus.getDefault().post(
                            new com.elrifen.jni.event.KdsLockStatusChangedEvent(device.did, 2));

                    byte source = data[5];
                    // Goes on only when data[5] is 8 or 103 and data[7] is 103. For example,
                    // source 8 with data[7] = 1 returns, while source 103 with data[7] = 103 is
                    // logged.
                    if (source != 8 && source != 103 || data[7] != 103) {
                        return;
                    }

                    // Report app unlock operation to platform
                    KdsLockRecord record = new KdsLockRecord();
                    // The name comes from the shared key of the entry getWifiLock returns when
                    // there is one; otherwise the record is sent without a name.
                    KdsLock currentLock = DeviceManagerFacade.getInstance().getWifiLock(device.did);
                    if (currentLock != null) {
                        record.setName(currentLock.getExt().getSharedKey().getPname());
                    }
                    record.setType(103);
                    // Type 103 and the timestamp read from offset 8 form a single-record list that
                    // is posted with no callback.
                    record.setTime(ByteUtils.readTime(8, data));
                    ArrayList<KdsLockRecord> records = new ArrayList<>();
                    records.add(record);
                    ApiHolder.deviceShareApi.postLog(device.did, records, null);
                } else if (status == 16 || status == 17) {
                    EventBus.getDefault().post(
                            new com.elrifen.jni.event.KdsLockStatusChangedEvent(device.did, 2));
                }
                return;
            }

            // Settings report: bit 0 of data[6] is the inside-lock flag and bit 1 is the away-mode
            // flag.
            KdsLock lock = DeviceManagerFacade.getInstance().getLock(device.did);
            if (lock != null) {
                boolean insideLock, awayMode;
                Map<String, Object> params = new HashMap<>();
                // Operation action at inside lock
                insideLock = (data[6] & 0x01) > 0;
                // Only values that differ from the cached ones are stored and added to params, and
                // insidelock is sent inverted. For example, data[6] = 0x03 on a lock caching both
                // flags as off yields insidelock 0 and leavemode 1.
                if (insideLock != lock.getExt().isInsideLock()) {
                    lock.getExt().setInsideLock(insideLock);
                    params.put("insidelock", !insideLock ? 1 : 0);
                }

                awayMode = (data[6] & 0x02) > 0;

                // Operation action for away mode
                if (awayMode != lock.getExt().isAwayMode()) {
                    lock.getExt().setAwayMode(awayMode);
                    params.put("leavemode", awayMode ? 1 : 0);
                }

                // Report to platform
                String did = lock.getDid();
                lock.getDeviceID();
                // An unchanged report leaves params empty, so reportLockChange posts nothing, yet
                // the settings event below is still posted.
                reportLockChange(did, params);

                // Notify UI activity
                EventBus.getDefault().post(new com.elrifen.jni.event.DeviceSettingsChangedEvent(lock.getDid()));
            } else {
                error("Illegal local device data!");
            }

        }
    };

    /**
     * Report a lock attribute to the platform and notify UI
     */
    public static void notifyLockAttribute(KdsLock lock, String key, int value) {
        // Sends one key/value pair and then posts the settings event, the same two steps the
        // report handlers use for a single attribute.
        String did = lock.getDid();
        lock.getDeviceID();
        reportLockChange(did, Collections.singletonMap(key, value));
        EventBus.getDefault().post(new com.elrifen.jni.event.DeviceSettingsChangedEvent(lock.getDid()));
    }

  

    /**
     * Report device status change to cloud server
     */
    public static void reportLockChange(String did, Map params) {
        // Posts only with a non-empty did and at least one entry; an empty map or a missing did is
        // dropped without any error.
        if (!TextUtils.isEmpty(did) && params.size() != 0) {
            ApiHolder.deviceShareApi.postInfo(did, params, null);
        }
    }

    /**
     * Handle record REST_report
     */
    public final ActionCallback recordReportCallback = new ActionCallback() {
        @Override
        public void onError(byte requestId, AlfredError error) {
            // Do nothing
        }

        @Override
        public void onData(byte requestId, byte[] data) {
            trace("# onRecive record report: %s", AppUtils.bytesToHex(data));

            final LockInfo device = lockManager.device;
            if (device == null) {
                error("Illegal connected device data!");
                return;
            }

            // Bytes 4 to 12 of the report form the 9-byte record, so data must hold at least 13
            // bytes or arraycopy throws.
            byte[] listBuffer = new byte[9];
            System.arraycopy(data, 4, listBuffer, 0, 9);
            KdsLockRecord oneRecord = new KdsLockRecord(listBuffer);
            trace("# Record ID  : 0x%02X", (byte) oneRecord.getEventID());
            trace("# Record time: %s (%d)", ByteUtils.formatTime(oneRecord.getTime(), "yyyy-MM-dd HH:mm:ss Z", device.timeZone), oneRecord.getTime());

            // When the did is absent from the local repository, nothing below runs and only an
            // error is logged.
            final KdsLock lock = DeviceManagerFacade.getInstance().getLock(device.did);
            if (lock != null) {
                // Update new status, lock status
                switch (RecordType.valueFrom(oneRecord.getEventID())) {
                    // The case is chosen from the event ID mapped through RecordType; events
                    // without a case fall to the alarm check in default.
                    case ADD_CODES:
                        // Notify UI activity
                        EventBus.getDefault().post(
                                new com.elrifen.jni.event.CodeAddedEvent(device.did, (byte) oneRecord.getType(), oneRecord.getIndex()));
                        break;

                    case DELETE_CODES:
                        oneRecord.getType();
                        oneRecord.getIndex();
                        EventBus.getDefault().post(new ByteUtils());
                        break;

                    // Each mode change updates the cached flag before reporting, so code reacting
                    // to the posted event reads the new value.
                    case SAFE_MODE_ON:
                        lock.getExt().setSafeMode(true);
                        notifyLockAttribute(lock, "safemode", 1);
                        break;

                    case SAFE_MODE_OFF:
                        lock.getExt().setSafeMode(false);
                        notifyLockAttribute(lock, "safemode", 0);
                        break;

                    case AWAY_MODE_ON:
                        lock.getExt().setAwayMode(true);
                        notifyLockAttribute(lock, "leavemode", 1);
                        break;

                    case AWAY_MODE_OFF:
                        lock.getExt().setAwayMode(false);
                        notifyLockAttribute(lock, "leavemode", 0);
                        break;

                    // insidelock is inverted here too: inside lock on reports 0 and off reports 1,
                    // the same mapping the operation report uses.
                    case INSIDE_LOCK_ON:
                        lock.getExt().setInsideLock(true);
                        notifyLockAttribute(lock, "insidelock", 0);
                        break;

                    case INSIDE_LOCK_OFF:
                        lock.getExt().setInsideLock(false);
                        notifyLockAttribute(lock, "insidelock", 1);
                        break;

                    case ENTER_MASTER_MODE:
                        EventBus.getDefault().post(
                                new com.elrifen.jni.event.MasterModeEvent(device.did, true));
                        break;

                    case EXIT_MASTER_MODE:
                        EventBus.getDefault().post(
                                new com.elrifen.jni.event.MasterModeEvent(device.did, false));
                        break;

                    case MAGNETIC_DETECTION_ON:
                        // Door sensor changes only update the cached value and notify the UI;
                        // nothing is reported to the platform here.
                        lock.setDoorSensor(1);

                        // Notify UI activity
                        EventBus.getDefault().post(
                                new com.elrifen.jni.event.DeviceSettingsChangedEvent(lock.getDid()));
                        break;

                    case MAGNETIC_DETECTION_OFF:
                        lock.setDoorSensor(0);
                        // Notify UI activity
                        EventBus.getDefault().post(
                                new com.elrifen.jni.event.DeviceSettingsChangedEvent(lock.getDid()));
                        break;

                    case UNLOCK_OBLIQUE:
                        // Notify search status
                      EventBus.getDefault().post(
                        new com.elrifen.jni.event.KdsLockStatusChangedEvent(device.did, 2));

                        // Only type 103 records are logged to the platform; other unlock records
                        // just post the status event, and this return ends the handler as break
                        // would.
                        if (oneRecord.getType() != 103) {
                            return;
                        }

                        // Report app operation to platform
                        KdsLock currentLock = DeviceManagerFacade.getInstance().getWifiLock(device.did);
                        if (currentLock != null) {
                            oneRecord.setName(currentLock.getExt().getSharedKey().getPname());
                        }

                        // Report app operate action
                        trace("reporting app unlock operation ...");
                        // The parsed record itself, with the shared-key name when one was found,
                        // is sent as a one-element list.
                        ApiHolder.deviceShareApi.postLog(device.did, Collections.singletonList(oneRecord), null);
                        break;

                    case LOCK_OBLIQUE:
                        // Notify search status
                       EventBus.getDefault().post(
                                new com.elrifen.jni.event.KdsLockStatusChangedEvent(device.did, 3));
                        break;

                    default:
                        // Check any alarm events
                        if (oneRecord.getEventID() > RecordType.ALARM_BASE.toEventID()) {

                            // Only event IDs strictly above ALARM_BASE raise a notification; lower
                            // unmatched IDs are dropped.
                            Intent intent = new Intent();
                            intent.setClass(SessionApplication.instance, MainActivity.class);
                            // FLAG_IMMUTABLE exists from API 23, so older releases use
                            // FLAG_CANCEL_CURRENT alone; with request code 0, each alert cancels
                            // the previous pending intent.
                            int startFlag = PendingIntent.FLAG_CANCEL_CURRENT;
                            if (android.os.Build.VERSION.SDK_INT >= 23) {
                                startFlag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT;
                            }
                            PendingIntent pi = PendingIntent.getActivity(SessionApplication.instance, 0, intent, startFlag);

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(SessionApplication.instance, "Notice");
                            builder.setSmallIcon(R.mipmap.ic_launcher);
                            builder.setContentTitle(AppUtils.getString(R.string.device_records_alert_title));
                            builder.setContentText(oneRecord.showAction());
                            builder.setAutoCancel(true);
                            builder.setContentIntent(pi);
                            Notification notification = builder.build();
                            NotificationManager notificationManager = (NotificationManager) SessionApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (notificationManager != null) {
                                // ID 10002 is shared with the alarm handler, so a newer alert
                                // replaces any earlier one still shown.
                                notificationManager.notify(10002, notification);
                            }
                        }
                        break;
                }
            } else {
                error("Illegal local device data!");
            }

        }
    };

    /**
     * Handle alarm REST_report
     */
    public final ActionCallback alarmReportCallback = new ActionCallback() {
        @Override
        public void onError(byte requestId, AlfredError error) {
            // Do nothing
        }

        @Override
        public void onData(byte requestId, byte[] data) {
            trace("# onRecive alarm report: %s", AppUtils.bytesToHex(data));

            // Alarm layout: time at offset 4, a 4-byte code at 8 and the ID at 12, so data needs
            // at least 13 bytes.
            final LockInfo device = lockManager.device;

            int alarmCode;
            // Check date time section
            long alarmTime = ByteUtils.readTime(4, data);
            trace("# Alarm time: %s (%d)", ByteUtils.formatTime(alarmTime, "yyyy-MM-dd HH:mm:ss Z", device.timeZone), alarmTime);

            // Alarm code format
            byte[] tmpBuffer = new byte[4];
            System.arraycopy(data, 8, tmpBuffer, 0, 4);
            alarmCode = AppUtils.bytesToInt(tmpBuffer);
            trace("# Alarm code: %s", Integer.toHexString(alarmCode));

           
            byte alarmId = data[12];
            trace("# Alarm ID: 0x%02X", alarmId);

            // Generate alarm
            KdsLockRecord record = new KdsLockRecord();
            // The ID is compared unsigned, so a byte of 0xF0 reads as 240, not -16. Above
            // ALARM_BASE the record takes the ID; otherwise it takes the 4-byte code.
            if ((int) (alarmId & 0xFF) > RecordType.ALARM_BASE.toEventID()) {
                record.setEventID(alarmId & 0xFF);
            } else {
                record.setAlarmCode(alarmCode);
            }
          
            record.setTime(alarmTime);

            // Alert UI
            Intent intent = new Intent();
            intent.setClass(SessionApplication.instance, MainActivity.class);
            int startFlag = PendingIntent.FLAG_CANCEL_CURRENT;
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                startFlag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT;
            }
            // Same pending intent and notification ID 10002 as the record alarms, so the latest
            // alert of either kind is the one shown.
            PendingIntent pi = PendingIntent.getActivity(SessionApplication.instance, 0, intent, startFlag);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(SessionApplication.instance, "Notice");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(AppUtils.getString(R.string.device_records_alert_title));
            builder.setContentText(record.showAction());
            builder.setAutoCancel(true);
            builder.setContentIntent(pi);
            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) SessionApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(10002, notification);
            }
        }
    };

    /**
     * Notify handler for operation not directed Rest_Reports
     */
    public final ActionCallback extraOperationCallback = new ActionCallback() {
        @Override
        public void onError(byte requestId, AlfredError error) {
            // Do nothing
        }

        @Override
        public void onData(byte requestId, byte[] data) {
            // Handled only when data[4] is 1 and bytes 5 and 6, read as a short, equal 1; anything
            // else is ignored.
            trace("# onRecive extra operation report: %s", AppUtils.bytesToHex(data));

            // Check REST_report message
            if (data[4] != 0x01) {
                return;
            }

            final LockInfo device = lockManager.device;
            if (device == null) {
                error("Illegal connected device data!");
                return;
            }

            byte[] messageHeader = Arrays.copyOfRange(data, 5, 7);
            byte messageType = data[7];
            // Check aisle mode value
            if (AppUtils.bytesToShort(messageHeader) != 1) {
                return;
            }
            // data[8] is read unsigned; only the value 1 turns corridor mode on, but the raw value
            // is what gets reported as aislemode.
            int aisleMode = data[8] & 0xFF;

            // Update newest value to local repository
            KdsLock lock = DeviceManagerFacade.getInstance().getLock(device.did);
            if (lock != null) {
                // Update aisle mode
                lock.getExt().setCorridorMode(aisleMode == 1);

                // Report to platform
                Map<String, Object> params = new HashMap<>();
                params.put("aislemode", aisleMode);
                String did = lock.getDid();
                lock.getDeviceID();
                // params always holds one entry here, so the platform post happens whenever the
                // lock has a did.
                reportLockChange(did, params);

                // Notify UI activity
                EventBus.getDefault().post(new com.elrifen.jni.event.DeviceSettingsChangedEvent(lock.getDid()));
            } else {
                error("Illegal local device data!");
            }

        }
    };

    /**
     * Check whether the given lock is reachable
     */
    @Override
    public final boolean isLockReachable(String mac) {
        // Delegates to the shared manager.
        return lockManager.isLockReachable(mac);
    }

  

    @Override
    public final void onConnectFailed(LockInfo device, AlfredError error) {
        // Forwarded from the manager, and dropped when no listener is set, for example after
        // onDisconnected cleared it.
        if (listener != null) {
           listener.onConnectFailed(device, error);
        }
    }

    /**
     * Prepare session keys, authenticate bound devices before the lock is ready
     */
    @Override
    public final void onPairingCheck(LockInfo device) {
        // Clearing first drops keys left from any previous lock before this device's prefix is
        // loaded.
        SessionKeyAuthenticator connector = this.connector;
        connector.clear();
        connector.setKeyPrefix(device.password1);
        byte[] bindKey = device.password2;
        // A non-empty password2 marks a bound lock: it becomes the key suffix, and authentication
        // runs with the systemId of the manager's current device. This method then returns without
        // calling onConnected.
        if (bindKey != null && bindKey.length > 0) {
            connector.setKeySuffix(bindKey);
            trace("Current device is bounded, need authentication");
            LockController smartLock = (LockController) this;
            smartLock.authenticate(smartLock.lockManager.device.systemId, new AuthCallback(smartLock));
            return;
        }
        // Unbound lock: there is no authentication step, so the session counts as connected right
        // away.
        onConnected(device);
    }

    @Override
    public final void onStatusChanged(LockInfo data) {
         // Forwarded only while a listener is set.
         if (listener != null) {
          listener.onStatusChanged(data);
         }
    }

    @Override
    public final void onDisconnected(LockInfo data) {
        // Removes every notify handler, including the report handlers from
        // registerNotifyCallbacks, so a later connect registers them again.
        lockManager.clearHandlers();

        // Release monitor
        LockController smartLock = (LockController) this;
        // Like onConnected, this relies on the object being a LockController; ready is false when
        // no heartbeat was started, such as a disconnect before the pairing check finished.
        if (!smartLock.ready) {
            smartLock.warn("Heartbeat is inactive, skip!");
        } else {
            Timer timer = smartLock.timer;
            if (timer != null) {
                timer.cancel();
                smartLock.timer = null;
            }
            smartLock.trace("Heartbeat stopped!");
            smartLock.ready = false;
        }
        // The listener hears the disconnect once and is then dropped, so later manager events are
        // not forwarded; the session keys are cleared after it has been told.
        if (listener != null) {
          listener.onDisconnected(data);
          listener = null;
        }
      
        // Clear cached keys;
        connector.clear();
    }

    @Override
    public final void disconnect() {
        // Only asks the manager to disconnect; this object's own teardown is done in
        // onDisconnected, not here.
        lockManager.disconnect();
    }

    /**
     * One-shot handler for a notify, unregistered after the first result
     */
    public abstract class NotifyCallback implements ActionCallback {
        /**
         * The notify ID this handler is registered under; sendNotifyRequest sets it, and the
         * handler uses it to unregister itself.
         */
        public byte notifyId;

        /**
         * The subclass hook runs first, then the handler removes itself and the blocked task for
         * the given request ID, so it handles at most one result.
         */
        @Override
        public final void onError(byte requestId, AlfredError error) {
            trace("# NotifyCallback onAbnormal(%s)", error.toDescription());
            onError(error);
            trace("# NotifyCallback unregister notify 0x%02X", notifyId);
            lockManager.removeHandler(notifyId);
            lockManager.removeBlockedTask(requestId);
        }

        /**
         * Same order for data: the subclass sees the payload before the handler is unregistered.
         */
        @Override
        public final void onData(byte requestId, byte[] data) {
            trace("# NotifyCallback onRecive(0x%02X, %s)", requestId, AppUtils.bytesToHex(data));
            onData(data);
            trace("# NotifyCallback unregister notify 0x%02X", notifyId);
            lockManager.removeHandler(notifyId);
            lockManager.removeBlockedTask(requestId);
        }

        public abstract void onError(AlfredError error);

        public abstract void onData(byte[] data);
    }

    /**
     * Request handler, unregisters the related notify when the request fails
     */
    public abstract class RequestCallback implements Converter<byte[], AlfredError> {
        /**
         * Holds the notify ID, since sendNotifyRequest sets it to notify, which is why onFail
         * removes a handler by it.
         */
        public byte requestId;

        @Override
        public final void onFail(AlfredError error) {
            // After a failed write the notify handler is removed, once the subclass hook has run.
            trace("# RequestCallback onFail(%s)", error.toDescription());
            onRequestFailed(error);
            trace("# RequestCallback unregister notify 0x%02X", requestId);
            lockManager.removeHandler(requestId);
        }

        @Override
        public final void onSucc(byte[] data) {
            // Success leaves the notify handler in place, and the reply bytes are not passed on;
            // the notify data reaches the NotifyCallback instead.
            trace("# RequestCallback onSucc");
            onRequestSucceeded();
        }

        public abstract void onRequestFailed(AlfredError error);

        public abstract void onRequestSucceeded();
    }
}
