/*
 * Reads a lock's stored keys through LockController, either as one reply (simple check) or one key
 * per notification across rounds (complex check). getInstance must be called first: it resolves
 * the lock by did and sets the static lock and code type that a start method then reads. A complex
 * round registers a notify handler and requests up to 20 entries from a start index. It parses
 * each notification into a KdsLockKey. When a round fills, the next round is scheduled 500 ms
 * later, until the lock's reported total is reached. Each start method reports REQUEST_BUSYING
 * while its own callback is still pending.
 */
package com.elrifen.jni.data;

import android.os.SystemClock;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.business.smartlock.FailureCallback;
import com.elrifen.home.business.smartlock.LockController;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.home.model.Schedule;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.common.ByteUtils;
import com.elrifen.home.business.smartlock.NotifyCallback;
import com.elrifen.home.business.smartlock.ResponseCallback;
import com.elrifen.jni.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LockKeyChecker extends BaseTaskObject {
    public static volatile LockKeyChecker instance = null;
    public static byte codeType;
    /**
     * Every getInstance call sets these statics. A later call therefore retargets the next start,
     * but not a complex check already running on its snapshot.
     */
    public static KdsLock currentLock;

    /**
     * Non-null only while a check of that kind is pending. It is cleared after its single success
     * or failure report, which lets the next start proceed.
     */
    public Converter<List<KdsLockKey>, AlfredError> complexCallback;
    public Converter<byte[], AlfredError> simpleCallback;

    /**
     * Posted with a 500 ms delay to start the next round after one fills.
     */
    public final Runnable roundRunner = new Runnable() {
        @Override
        public void run() {
            LockKeyChecker.this.requestRound();
        }
    };
    public final LockController smartLock = LockController.getInstance();

    /**
     * Removes the notify handler and any blocked task for command 28, which ends delivery of key
     * notifications to the current round's callback.
     */
    public final Runnable stopCheckRunner = new Runnable() {
        @Override
        public void run() {
            LockController lockController = LockKeyChecker.this.smartLock;
            lockController.debug("Stop checking lock codes");
            lockController.lockManager.removeHandler((byte) 28);
            lockController.lockManager.removeBlockedTask((byte) 28);
        }
    };

    public int expectedCount;
    public ArrayList<KdsLockKey> keys;
    public long startTime;

    /**
     * totalKeys stays -1 until the first notification reports the lock's total. nextIndex is the
     * key index the next round starts from.
     */
    public int totalKeys;
    public int receivedKeys;
    public int nextIndex;
    public int round;
    public long roundStartTime;
    private byte checkCodeType;
    private KdsLock checkLock;

    /**
     * Sets the static target before returning the singleton, so callers must pass a did the facade
     * can resolve.
     */
    public static LockKeyChecker getInstance(String did, byte codeType) {
        KdsLock lock = DeviceManagerFacade.getInstance().getLock(did);
        if (lock == null) {
            throw new IllegalArgumentException("Not found special lock \"" + did + "\"!!!");
        }
        currentLock = lock;
        LockKeyChecker.codeType = codeType;

        if (instance == null) {
            synchronized (LockKeyChecker.class) {
                if (instance == null) {
                    instance = new LockKeyChecker();
                }
            }
        }
        return instance;
    }

    public static void finishCheck(LockKeyChecker lockKeyChecker) {
        // Ends a complex check. Handler removal goes through the task queue, and the collected
        // keys go to the pending callback once; if no callback is pending, only the removal
        // happens.
        lockKeyChecker.trace("Lock keys complexly check done! [cost %d ms]",
                SystemClock.elapsedRealtime() - lockKeyChecker.startTime);
        postTask(lockKeyChecker.stopCheckRunner);

        if (lockKeyChecker.complexCallback != null) {
            lockKeyChecker.complexCallback.onSucc(lockKeyChecker.keys);
            lockKeyChecker.complexCallback = null;
        }
    }

    public final void startComplexCheck(Converter<List<KdsLockKey>, AlfredError> complexCallback) {
        if (this.complexCallback != null) {
            complexCallback.onFail(AlfredError.REQUEST_BUSYING);
            return;
        }

        trace("Lock keys complexly check start!");
        this.startTime = SystemClock.elapsedRealtime();
        this.complexCallback = complexCallback;
        // Snapshots the static code type and lock so later rounds keep using them. Counters are
        // reset to an unknown total and start index 1, and the first round is sent immediately.
        this.checkCodeType = LockKeyChecker.codeType;
        this.checkLock = LockKeyChecker.currentLock;
        this.keys = new ArrayList<>();
        this.totalKeys = -1;
        this.receivedKeys = 0;
        this.nextIndex = 1;
        this.expectedCount = 0;
        this.round = 0;
        this.roundStartTime = 0;
        requestRound();
    }

    public final void startSimpleCheck(Converter<byte[], AlfredError> simpleCallback) {
        if (this.simpleCallback != null) {
            simpleCallback.onFail(AlfredError.REQUEST_BUSYING);
            return;
        }

        trace("Lock keys simply check start!");
        this.startTime = SystemClock.elapsedRealtime();
        this.simpleCallback = simpleCallback;
        // Reads the static code type as it is at this moment; only the request payload depends on
        // it.
        byte codeType = LockKeyChecker.codeType;

        // Wraps the caller's callback so it is called at most once. The null checks also drop any
        // reply that arrives after a report has already been made.
        final Converter<byte[], AlfredError> finalCallback = new Converter<byte[], AlfredError>() {
            @Override
            public void onSucc(byte[] code) {
                LockKeyChecker.this.trace("Lock keys simply check return %s",
                        AppUtils.bytesToHex(code));
                LockKeyChecker.this.trace("Lock keys simply check done! [cost %d ms]",
                        SystemClock.elapsedRealtime() - startTime);

                // copyOfRange(7, 20) keeps bytes 7 through 19, which is 13 bytes. A reply shorter
                // than 20 bytes is padded with zeros, and one shorter than 7 bytes throws.
                byte[] trimedCode = Arrays.copyOfRange(code, 7, 20);
                if (LockKeyChecker.this.simpleCallback != null) {
                    LockKeyChecker.this.simpleCallback.onSucc(trimedCode);
                    LockKeyChecker.this.simpleCallback = null;
                }
            }

            @Override
            public void onFail(AlfredError error) {
                if (LockKeyChecker.this.simpleCallback != null) {
                    LockKeyChecker.this.simpleCallback.onFail(error);
                    LockKeyChecker.this.simpleCallback = null;
                }
            }
        };

        this.smartLock.debug("Checking lock codes (type " + (int) codeType + ") ...");
        // Request payload: only the code type is set
        byte[] request = new byte[16];
        Arrays.fill(request, (byte) 0);
        request[0] = codeType;
        // The request is sent as command 17 with the reply awaited as notification 17. Both
        // FailureCallback and ResponseCallback are given finalCallback.
        this.smartLock.sendNotifyRequest((byte) 17, request,
                new FailureCallback(this.smartLock, finalCallback), (byte) 17,
                new ResponseCallback(this.smartLock, finalCallback));
    }

    public final void requestRound() {
        // The first round does not know the total, so it asks from index 1 for up to 20 entries.
        // Later rounds ask for the remaining count capped at 20. With 45 keys, the rounds expect
        // 20, then min(25, 20) = 20, then min(5, 20) = 5.
        if (this.totalKeys == -1) {
            trace("We don't know how many keys in the lock");
            this.nextIndex = 1;
            this.expectedCount = 20;

        } else {
            int leftKeys = this.totalKeys - this.receivedKeys;
            trace("Inquiry progress [%d / %d (%d keys left)]",
                    this.receivedKeys, this.totalKeys, leftKeys);
            this.expectedCount = Math.min(leftKeys, 20);
        }

        // round and roundStartTime are fields, so the callbacks below read the values of the
        // current round when they log.
        this.round++;
        this.roundStartTime = SystemClock.elapsedRealtime();
        trace("[Round%d] We will read lock keys start from %d , expect %d entries totally ...",
                this.round, this.nextIndex, this.expectedCount);
        byte codeType = this.checkCodeType;
        int startIndex = this.nextIndex;
        int expected = this.expectedCount;

        final Converter<byte[], AlfredError> finalCallback = new Converter<byte[], AlfredError>() {
            @Override
            public void onSucc(byte[] code) {
                boolean finishRound;
                trace("[Round%d] recive data: %s", round, AppUtils.bytesToHex(code));
                // code[5] is read as unsigned (0–255), and adding one gives this round's progress,
                // which is compared with expectedCount. For example, 19 becomes 20, which ends a
                // 20-entry round.
                int currentKeys = (code[5] & 255) + 1;
                trace("[Round%d] progress [%d / %d]", round, currentKeys, expectedCount);

                KdsLockKey key = new KdsLockKey();
                key.setType(KdsLockKey.getSourceType(code[6]));
                key.setIndex(code[7] & 255);

                // When code[8] equals 1, the key is scheduled. code[9] 0 reads start and end times
                // at offsets 10 and 14 (schedule type 3). code[9] 1 reads weekdays from code[10]
                // and formats start and end from bytes 11–14 (schedule type 2). Any other code[9]
                // value sets only the schedule ID.
                if (code[8] == (byte) 1) {
                    key.setScheduleID(code[7] & 255);
                    if (code[9] == (byte) 0) {
                        key.setScheduleType(3);
                        key.setStart(String.valueOf(ByteUtils.readTime(10, code)));
                        key.setEnd(String.valueOf(ByteUtils.readTime(14, code)));
                    }

                    if (code[9] == (byte) 1) {
                        key.setScheduleType(2);
                        key.setWeekdays(Schedule.getWeekdays(code[10]));
                        key.setStart(AppUtils.getString(R.string.shared_key_schedule_time_tmpl, code[11], code[12]));
                        key.setEnd(AppUtils.getString(R.string.shared_key_schedule_time_tmpl, code[13], code[14]));
                    }
                }

                // Uses the time zone of the snapshotted checkLock, not the static currentLock.
                trace("[Round%d] recive key: {%s, %s}", round, key.printName(),
                        key.showSchedule(LockKeyChecker.this.checkLock.getExt().getTimeZone()));
                LockKeyChecker.this.keys.add(key);

                int tmpIndex = key.getIndex();
                if (currentKeys >= expectedCount) {
                    trace("[Round%d] Inquiry done! [cost %d ms]",
                            round, SystemClock.elapsedRealtime() - roundStartTime);
                    finishRound = true;
                } else {
                    finishRound = false;
                }

                // code[4] holds the total number of keys in the lock
                totalKeys = code[4] & 255;
                trace("Total progress [%d / %d]", ++receivedKeys, totalKeys);
                // The whole check ends as soon as the running count equals the latest reported
                // total, even in the middle of a round.
                if (receivedKeys == totalKeys) {
                    trace("No left keys in the lock");
                    LockKeyChecker.finishCheck(LockKeyChecker.this);
                    return;

                } else if (finishRound) {
                    postTask(LockKeyChecker.this.stopCheckRunner);
                    LockKeyChecker.this.nextIndex = tmpIndex + 1;
                    LockKeyChecker.this.postTask(500L, LockKeyChecker.this.roundRunner);
                    return;

                } else {
                    trace("[Round%d] Waiting next package ...", round);
                    return;
                }
            }

            @Override
            public void onFail(AlfredError error) {
                // BLE_REQUEST_NOT_FOUND ends the check as a success with the keys collected so
                // far. Any other error stops the handler and fails the pending callback once.
                if (error == AlfredError.BLE_REQUEST_NOT_FOUND) {
                    finishCheck(LockKeyChecker.this);
                    return;
                }

                LockKeyChecker.this.postTask(LockKeyChecker.this.stopCheckRunner);
                if (LockKeyChecker.this.complexCallback != null) {
                    LockKeyChecker.this.complexCallback.onFail(error);
                    LockKeyChecker.this.complexCallback = null;
                }
            }
        };

        smartLock.debug("Start checking lock codes {codeType: %d, start: %d, end: %d, expect: %d} ...",
                Integer.valueOf(codeType), Integer.valueOf(startIndex), Integer.valueOf(254),
                Integer.valueOf(expected));
        // The handler is registered before the request is sent, so notifications reach
        // finalCallback from the very first one.
        smartLock.lockManager.registerHandler((byte) 28, new NotifyCallback(smartLock, finalCallback));
        // Request payload: code type, start index, end index, expected count
        byte[] request = new byte[16];
        Arrays.fill(request, (byte) 0);
        request[0] = codeType;
        request[1] = (byte) startIndex;
        // 254 is sent as the end index in every round; the start index and expected count are
        // narrowed to byte.
        request[2] = (byte) 254;
        request[3] = (byte) expected;
        // Only failures, including the 10000 timeout, come through FailureCallback. Entries arrive
        // through the handler registered above.
        smartLock.sendRequestWithTimeout((byte) 28, request, 10000, new FailureCallback(smartLock, finalCallback));
    }
}
