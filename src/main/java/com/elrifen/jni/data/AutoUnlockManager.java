/*
 * Holds auto-unlock configs in a static map keyed by id, saved as Gson JSON encoded with
 * ByteUtils.encode under the "geofence-configs" preference, and reads the lock's key schedules
 * over Bluetooth. checkLockKeySchedules starts a chain in which checkRunnable queries one slot and
 * weeklyCallback or periodCallback stores the reply, advances scheduleIndex and reposts
 * checkRunnable 500 ms later. When scheduleIndex reaches 5, the chain hands lockKeySchedules to
 * checkCallback. A timeout posted 30 s after start fails the pending checkCallback instead.
 * checkCallback holds the caller's result and also marks a check as running; it is nulled after
 * one delivery.
 */
package com.elrifen.jni.data;

import android.text.TextUtils;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.business.smartlock.LockController;
import com.elrifen.home.business.smartlock.BleSmartLock;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.AutoUnlockConfig;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.home.model.Schedule;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.common.ByteUtils;
import com.elrifen.autounlock.DisconnectCallback;
import com.elrifen.autounlock.NotifyDisconnectCallback;
import com.elrifen.autounlock.NotifyTimeoutCallback;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SharedPrefs;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AutoUnlockManager extends BaseTaskObject {

    /**
     * Raw map from config id to AutoUnlockConfig, shared by all instances; every read and write of
     * it in this class locks on the map itself.
     */
    public static final ConcurrentHashMap configs = new ConcurrentHashMap<>();
    public static volatile AutoUnlockManager instance;
    /**
     * Slot being queried in the current check, counting up from 0; the value 5 ends the chain.
     */
    public int scheduleIndex;
    /**
     * Five slots, each filled at the index the lock reports in reply byte 4; slots with no
     * successful reply stay null.
     */
    public KdsLockKey[] lockKeySchedules;
    /**
     * Non-null only while a check runs; every path that delivers a result nulls it afterwards, so
     * it fires at most once per check.
     */
    public Converter<KdsLockKey[], AlfredError> checkCallback;
    public final LockController smartLock = LockController.getInstance();

    /**
     * Rewrites the whole stored map even when the id was absent.
     */
    public static void removeConfig(String str) {
        synchronized (configs) {
            configs.remove(str);
            saveConfigs();
        }
    }

    public static int getConfigCount() {
        synchronized (configs) {
            return configs.size();
        }
    }

    /**
     * Returns a copied list of ids, so callers can iterate without holding the lock.
     */
    public static ArrayList getConfigIds() {
        synchronized (configs) {
            ArrayList list = new ArrayList<>();
            Set<Map.Entry<String, AutoUnlockConfig>> entrys = configs.entrySet();
            for (Map.Entry<String, AutoUnlockConfig> entry : entrys) {
                String key = entry.getKey();
                list.add(key);
            }
            return list;
        }
    }

    public static ArrayList<AutoUnlockConfig> getConfigs() {
        synchronized (configs) {
            ArrayList<AutoUnlockConfig> list = new ArrayList<>();
            Set<Map.Entry<String, AutoUnlockConfig>> entrys = configs.entrySet();
            for (Map.Entry<String, AutoUnlockConfig> entry : entrys) {
                AutoUnlockConfig value = entry.getValue();
                list.add(value);
            }
            return list;
        }
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static AutoUnlockManager getInstance() {
        if (instance == null) {
            synchronized (AutoUnlockManager.class) {
                if (instance == null) {
                    instance = new AutoUnlockManager();
                }
            }
        }
        return instance;
    }

    /**
     * Serializes the entire map each time; removeConfig and updateAlias call it while holding the
     * configs lock, so it writes a stable snapshot.
     */
    public static void saveConfigs() {
        String base64 = ByteUtils.encode(new Gson().toJson(configs));
        SharedPrefs.put("geofence-configs", base64);
    }

    /**
     * An unknown id is ignored and nothing is saved; otherwise the alias changes in place and the
     * map is saved again.
     */
    public static void updateAlias(String s, String s1) {
        synchronized (configs) {
            AutoUnlockConfig config = (AutoUnlockConfig) configs.get(s);
            if (config == null) {
                return;
            }
            config.setAlias(s1);
            configs.put(s, config);
            saveConfigs();
        }
    }

    /**
     * Returns the first stored config (map iteration order) whose distance to the target truncates
     * to under 50, and null if none does; 49.9 truncates to 49 and matches, while 50.3 truncates
     * to 50 and does not.
     */
    public final AutoUnlockConfig findNearbyConfig(AutoUnlockConfig target) {
        synchronized (configs) {
            Set<Map.Entry<String, AutoUnlockConfig>> entrys = configs.entrySet();
            for (Map.Entry<String, AutoUnlockConfig> entry : entrys) {
                AutoUnlockConfig config = entry.getValue();
                int distance = (int) config.distance(target.getLatitude(), target.getLongitude());
                if (distance < 50) {
                    warn("\"%s\" is too closed to the \"%s\" (%dm away, < %dm)"
                            , target.getDeviceID(), config.getDeviceID(), distance, 50);
                    return config;
                }
            }
            return null;
        }
    }

    /**
     * Each run handles one step of the chain: it either finishes at slot 5 or sends the query for
     * the current slot and waits for a callback to repost it.
     */
    public final Runnable checkRunnable = new Runnable() {

        @Override
        public void run() {
            Runnable timeoutRunnable = AutoUnlockManager.this.timeoutRunnable;
            int scheduleIndex = AutoUnlockManager.this.scheduleIndex;
            // This branch finishes the chain: it cancels the timeout, counts the non-null slots
            // for the log and delivers the array, nulls included.
            if (scheduleIndex == 5) {
                AutoUnlockManager.this.trace("# The maximum number of schedules (%d) has been reached", 5);

                // Remove timeout task
                removePostTask(timeoutRunnable);

                KdsLockKey[] schedules = AutoUnlockManager.this.lockKeySchedules;
                int foundCount = 0;
                KdsLockKey[] arrlockKey = schedules;
                int n2 = arrlockKey.length;
                for (int i = 0; i < n2; ++i) {
                    KdsLockKey key = arrlockKey[i];
                    if (key == null) continue;
                    ++foundCount;
                }
                AutoUnlockManager.this.trace("# Now, we got %d schedules", foundCount);

                if (AutoUnlockManager.this.checkCallback == null) return;
                AutoUnlockManager.this.checkCallback.onSucc(AutoUnlockManager.this.lockKeySchedules);
                AutoUnlockManager.this.checkCallback = null;
                return;
            } else {
                // With no device or no ready transceiver, the check fails with REQUEST_FAILED and
                // the chain stops without reposting.
                BleSmartLock session = smartLock.lockManager;
                if (!(session.device != null && session.transceiver.isReady())) {
                    warn("Current bluetooth connection was disconnected!");

                    // Remove timeout task
                    removePostTask(timeoutRunnable);

                    if (AutoUnlockManager.this.checkCallback == null) return;
                    AutoUnlockManager.this.checkCallback.onFail(AlfredError.REQUEST_FAILED);
                    AutoUnlockManager.this.checkCallback = null;
                    return;
                }
                trace("# Checking No.%d schedule ...", AutoUnlockManager.this.scheduleIndex);
                smartLock.debug("Check lock schedule {id: %d} ...", scheduleIndex);
                // A pending weekly (12) or period (15) schedule request means the lock is busy
                if (session.recordStore.isRegistered((byte) 12)) {
                    // weeklyCallback.onFail increments scheduleIndex and reposts, so a busy slot
                    // is skipped rather than retried; periodCallback.onFail does the same.
                    if (weeklyCallback != null) {
                        weeklyCallback.onFail(AlfredError.CONNECTION_BUSYING);
                    }
                    return;
                }
                if (session.recordStore.isRegistered((byte) 15)) {
                    if (periodCallback != null) {
                        periodCallback.onFail(AlfredError.CONNECTION_BUSYING);
                    }
                    return;
                }
                // Handlers for reply codes 12 and 15 are registered before the send, so a
                // weekly-style or a period-style record each reaches its own parser, and either
                // parser advances the chain.
                session.registerHandler((byte) 12, new NotifyDisconnectCallback(smartLock, weeklyCallback));
                session.registerHandler((byte) 15, new NotifyTimeoutCallback(smartLock, periodCallback));
                // The 16-byte payload is all zero except byte 0, the slot index; slot 3 sends {3,
                // 0, …, 0}.
                byte[] request = new byte[16];
                Arrays.fill(request, (byte) 0);
                request[0] = (byte) scheduleIndex;
                smartLock.sendRequest((byte) 12, request, new DisconnectCallback(smartLock, weeklyCallback));
            }
        }
    };

    /**
     * Runs 30 s after the check starts unless a finishing path removed it first; it fails the
     * pending callback with REQUEST_TIMEOUT.
     */
    public final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            error("# Check lock key schedules timeout!");
            if (AutoUnlockManager.this.checkCallback == null) {
                return;
            }
            AutoUnlockManager.this.checkCallback.onFail(AlfredError.REQUEST_TIMEOUT);
            AutoUnlockManager.this.checkCallback = null;
        }
    };

    /**
     * A second call during a check is failed with REQUEST_FAILED at once. checkCallback is set
     * before the posts, so the first step, 500 ms later, finds a receiver.
     */
    public final void checkLockKeySchedules(Converter<KdsLockKey[], AlfredError> callback) {
        if (checkCallback != null) {
            error("# checkLockKeySchedules is running!");
            callback.onFail(AlfredError.REQUEST_FAILED);
            return;
        }
        trace("# Lock key schedules check will start ...");
        this.scheduleIndex = 0;
        this.lockKeySchedules = new KdsLockKey[5];
        Arrays.fill(lockKeySchedules, null);
        this.checkCallback = callback;

        postTask(500L, this.checkRunnable);

        // Set timeout task
        postTask(30000L, this.timeoutRunnable);
    }

    /**
     * An empty stored value clears the map; otherwise putAll merges, so entries already in memory
     * but absent from the saved data are kept.
     */
    public final void loadConfigs() {
        synchronized (configs) {
            String base64 = ByteUtils.decode((String) SharedPrefs.get("", "geofence-configs"));
            if (TextUtils.isEmpty(base64)) {
                configs.clear();
                return;
            }
            Map map = new Gson().fromJson(base64, (new AutoUnlockConfigMapToken()).getType());
            configs.putAll(map);
            trace("Currently we have %d autounlock configs in local", configs.size());
        }
    }

    /**
     * Parses a weekly record: byte 4 is the slot, byte 5 the key index, byte 6 the source type and
     * byte 7 the weekdays, with the start time from bytes 8 and 9 and the end time from bytes 10
     * and 11.
     */
    public final Converter weeklyCallback = new Converter<byte[], AlfredError>() {
        @Override
        public void onSucc(byte[] bytes) {
            trace("# No.%d weekly schedule success return %s",
                    AutoUnlockManager.this.scheduleIndex,
                    AppUtils.bytesToHex(bytes));
            KdsLockKey key = (new KdsLockKey());
            key.setIndex(bytes[5] & 255);
            key.setType(KdsLockKey.getSourceType(bytes[6]));
            key.setScheduleID(bytes[4] & 255);
            key.setScheduleType(2);
            key.setWeekdays(Schedule.getWeekdays(bytes[7]));
            key.setStart(AppUtils.getString(R.string.shared_key_schedule_time_tmpl, bytes[8], bytes[9]));
            key.setEnd(AppUtils.getString(R.string.shared_key_schedule_time_tmpl, bytes[10], bytes[11]));
            // The slot comes from the reply's unsigned byte 4, not from scheduleIndex, so a reply
            // for another slot lands where the lock says.
            AutoUnlockManager.this.lockKeySchedules[bytes[4] & 255] = key;
            trace("# We will check No.%d schedule ...",
                    ++AutoUnlockManager.this.scheduleIndex);
            postTask(500L, checkRunnable);
        }

        // A failed slot stays null, but the chain still moves to the next index.
        @Override
        public void onFail(AlfredError error) {
            warn("# No.%d weekly schedule check fail(\"%s\")",
                    AutoUnlockManager.this.scheduleIndex,
                    error.toDescription());
            trace("# We will check No.%d schedule ...",
                    ++AutoUnlockManager.this.scheduleIndex);
            postTask(500L, checkRunnable);
        }
    };

    /**
     * Parses a period record with the same header bytes as the weekly one; start and end are
     * ByteUtils.readTime values at offsets 7 and 11, stored as decimal strings.
     */
    public final Converter periodCallback = new Converter<byte[], AlfredError>() {
        @Override
        public void onSucc(byte[] arrby) {
            trace("# No.%d period schedule success return %s", AutoUnlockManager.this.scheduleIndex, AppUtils.bytesToHex(arrby));
            KdsLockKey kdsLockKey = (KdsLockKey) new KdsLockKey();
            kdsLockKey.setIndex(arrby[5] & 255);
            kdsLockKey.setType(KdsLockKey.getSourceType(arrby[6]));
            kdsLockKey.setScheduleID(arrby[4] & 255);
            kdsLockKey.setScheduleType(3);
            kdsLockKey.setStart(String.valueOf(ByteUtils.readTime(7, arrby)));
            kdsLockKey.setEnd(String.valueOf(ByteUtils.readTime(11, arrby)));
            AutoUnlockManager.this.lockKeySchedules[arrby[4] & 255] = kdsLockKey;
            AutoUnlockManager autoUnlockManager = AutoUnlockManager.this;
            autoUnlockManager.trace("# We will check No.%d schedule ...", ++autoUnlockManager.scheduleIndex);
            postTask(500L, checkRunnable);
        }

        @Override
        public void onFail(AlfredError alfredError) {
            // As with the weekly failure, the slot stays null and the chain advances.
            warn("# No.%d period schedule check fail(\"%s\")", AutoUnlockManager.this.scheduleIndex, alfredError.toDescription());
            AutoUnlockManager autoUnlockManager = AutoUnlockManager.this;
            autoUnlockManager.trace("# We will check No.%d schedule ...", ++autoUnlockManager.scheduleIndex);
            postTask(500L, checkRunnable);
        }
    };
}
