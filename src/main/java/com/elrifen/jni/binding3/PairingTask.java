/*
 * Runs lock pairing as a numbered sequence of steps 1 to 19 in which each step is triggered by a
 * delayed StepTask on the main thread. StepTask reads the shared step field and starts one
 * asynchronous lock or cloud operation, passing a callback that holds this task. That callback
 * either calls nextStep or reports through postError. ErrorCallback then decides whether to
 * continue, jump ahead or stop. Steps 1 to 15 read and sync data over Bluetooth, and steps 16 to
 * 18 post the binding, device info and keys to the server. Subclasses supply the timeout check,
 * the failure handling and the finishing action.
 */
package com.elrifen.jni.binding3;

import android.os.SystemClock;

import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.DeviceType;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.async.ChunkedLogger;
import com.elrifen.jni.async.ParamRunnable;
import com.elrifen.jni.cloudapi.ApiClient;
import com.elrifen.jni.data.AutoUnlockManager;
import com.elrifen.jni.data.LockKeyChecker;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.common.ByteUtils;

import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PairingTask extends BaseFragment {

    /**
     * 当前步骤索引
     */
    public int step;

    /**
     * 配对流程计时起点
     */
    public long stepStartTime;

    /**
     * 当前绑定设备的内存对象
     */
    public KdsLock lock;

    /**
     * One shared instance is handed to showConfirm in step 1 as the action to run once the
     * connection is confirmed.
     */
    public final NextStepTask nextStepTask = new NextStepTask();
    public final StepTask stepTask = new StepTask();
    /**
     * One shared instance keeps the pending reason in argument from postError until execute clears
     * it.
     */
    public final ErrorCallback errorCallback = new ErrorCallback();

    public final class NextStepTask implements Runnable {
        @Override
        public final void run() {
            nextStep();
        }
    }

    /**
     * Each run handles exactly the step held in step when it runs. Values outside 1 to 19 fall to
     * default and do nothing, so the sequence stops there.
     */
    public final class StepTask implements Runnable {
        @Override
        public final void run() {
            // 当前过程如果超时则跳过剩余步骤
            if (isTimedOut()) {
                logChunkSeq("### Now pairing was timeout, skip!!!");
                return;
            }
            // The timestamp is the time in milliseconds since stepStartTime on the
            // elapsed-realtime clock, which does not change when the wall clock is adjusted.
            logFormatChunks("### Step%d processing ... [TS: %dms]",
                    step, SystemClock.elapsedRealtime() - stepStartTime);
            switch (step) {
                case 1:
                    logFormatChunks("## Step%d. Checking bluetooth connection ...", step);
                    // If the lock is already reachable, connecting is skipped; otherwise
                    // showConfirm connects and continues through nextStepTask.
                    if (lockManager.isLockReachable(lock.getDid())) {
                        nextStep();
                        break;
                    }
                    showConfirm(lock.getDid(), true, new NoopRunnable(), nextStepTask, false);
                    break;
                case 2:
                    logFormatChunks("## Step%d. Try to get SystemID ...", step);
                    // Steps 2 to 6 each read one standard Bluetooth Device Information
                    // characteristic on the Bluetooth base UUID: 0x2A23 system ID, 0x2A24 model
                    // number, 0x2A26 firmware, 0x2A27 hardware and 0x2A28 software revision.
                    lockManager.readCharacteristic("00002a23-0000-1000-8000-00805f9b34fb",
                            new SystemIdCallback(PairingTask.this));
                    break;
                case 3:
                    logFormatChunks("## Step%d. try to get ModelNumber ...", step);
                    lockManager.readCharacteristic("00002a24-0000-1000-8000-00805f9b34fb",
                            new ModelNumberCallback(PairingTask.this));
                    break;
                case 4:
                    logFormatChunks("## Step%d. try to get FirmwareRev ...", step);
                    lockManager.readCharacteristic("00002a26-0000-1000-8000-00805f9b34fb",
                            new FirmwareRevCallback(PairingTask.this));
                    break;
                case 5:
                    logFormatChunks("## Step%d. try to get HardwareRev ...", step);
                    lockManager.readCharacteristic("00002a27-0000-1000-8000-00805f9b34fb",
                            new HardwareRevCallback(PairingTask.this));
                    break;
                case 6:
                    logFormatChunks("## Step%d. try to get SoftwareRev ...", step);
                    lockManager.readCharacteristic("00002a28-0000-1000-8000-00805f9b34fb",
                            new SoftwareRevCallback(PairingTask.this));
                    break;
                case 7:
                    byte[] sessionKey = lockManager.connector.sessionToken;
                    // A non-empty session token shows that the connector is already authenticated,
                    // so step 7 passes straight on. A null or zero-length token leads to a new
                    // authentication.
                    if (sessionKey != null && sessionKey.length > 0) {
                        logFormatChunks("## Step%d. Do authentication has done, skip!", step);
                        nextStep();
                        break;
                    }
                    logFormatChunks("## Step%d. try to do authentication ...", step);
                    // Authentication takes the system ID held in the lock's ext data.
                    lockManager.authenticate(lock.getExt().getSystemID(), new PasswordAuthCallback(PairingTask.this));
                    break;
                case 8:
                    logFormatChunks("## Step%d. try to get lock base info ...", step);
                    lockManager.checkBaseInfo(new LockBaseInfoCallback(PairingTask.this));
                    break;
                case 9:
                    logFormatChunks("## Step%d. try to get lock parameter info ...", step);
                    // Only ML2 and DB1S locks have their parameter info fetched. Other models
                    // advance immediately.
                    if (lock.isDeviceML2() || lock.isDeviceDB1S()) {
                        lockManager.checkParamInfo(new LockParameterCallback(PairingTask.this));
                        break;
                    }
                    logChunkList("Only ML2 or DB1S device need to get lock parameter info, skip!");
                    nextStep();
                    break;
                case 10:
                    logFormatChunks("## Step%d. try to set time ...", step);
                    lockManager.setTime(ByteUtils.getLockTime(), new SetTimeCallback(PairingTask.this));
                    break;
                case 11:
                    logFormatChunks("## Step%d. try to get lock pin-keys ...", step);
                    if (!lock.isSupportPinKey()) {
                        logChunkList("Current lock is not support pin-keys, skip!");
                        nextStep();
                        break;
                    }
                    // The byte selects the key kind: 1 for pin keys here, 2 for fingerprints in
                    // step 12 and 3 for access cards in step 13. ML2 locks use the complex check
                    // with a list callback, and others use the simple check.
                    LockKeyChecker checker = LockKeyChecker.getInstance(lock.getDid(), (byte) 1);
                    if (lock.isDeviceML2()) {
                        checker.startComplexCheck(new PinKeysCallback(PairingTask.this));
                        break;
                    }
                    checker.startSimpleCheck(new PinKeysBytesCallback(PairingTask.this));
                    break;
                case 12:
                    logFormatChunks("## Step%d. try to get lock fingerprints ...", step);
                    if (!lock.isSupportFingerprint()) {
                        logChunkList("Current lock is not support fingerprints, skip!");
                        nextStep();
                        break;
                    }
                    checker = LockKeyChecker.getInstance(lock.getDid(), (byte) 2);
                    if (lock.isDeviceML2()) {
                        checker.startComplexCheck(new FingerprintListCallback(PairingTask.this));
                        break;
                    }
                    checker.startSimpleCheck(new FingerprintKeyCallback(PairingTask.this));
                    break;
                case 13:
                    logFormatChunks("## Step%d. try to get lock access cards ...", step);
                    if (!lock.isSupportAccessCard()) {
                        logChunkList("Current lock is not support access cards, skip!");
                        nextStep();
                        break;
                    }
                    checker = LockKeyChecker.getInstance(lock.getDid(), (byte) 3);
                    if (lock.isDeviceML2()) {
                        checker.startComplexCheck(new AccessCardListCallback(PairingTask.this));
                        break;
                    }
                    checker.startSimpleCheck(new AccessCardKeyCallback(PairingTask.this));
                    break;
                case 14:
                    logFormatChunks("## Step%d. try to get lock schedules ...", step);
                    // ML2 locks skip this step. Every other lock asks AutoUnlockManager for its
                    // key schedules, and ScheduleCallback stores them.
                    if (lock.isDeviceML2()) {
                        logChunkList("ML2 device has got lock schedules before, skip!");
                        nextStep();
                        break;
                    }
                    AutoUnlockManager.getInstance().checkLockKeySchedules(new ScheduleCallback(PairingTask.this));
                    break;
                case 15:
                    logFormatChunks("## Step%d. try to turn off power-saving mode ...", step);
                    // A command is sent only when the lock reports power-saving on. Otherwise the
                    // step is skipped.
                    if (!lock.getExt().isPowerSave()) {
                        logChunkList("Bluetooth power-saving mode is turned off already, skip!");
                        nextStep();
                        break;
                    }
                    lockManager.setPowerSaveMode(false, new PowerSaveOffCallback(PairingTask.this));
                    break;
                case 16:
                    logFormatChunks("# Step%d. try to bind device ...", step);
                    ApiClient apiClient = ApiHolder.apiClient;
                    String deviceID = lock.getDeviceID();
                    DeviceType type = DeviceType.DOOR_LOCK;
                    BindRequestCallback2 callback = new BindRequestCallback2(PairingTask.this);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("deviceid", deviceID);
                        object.put("type", type.toValue());
                        long currentTimeMillis = System.currentTimeMillis();
                        // 绑定时间为本地时区的秒数
                        object.put("bindtime",
                                (currentTimeMillis + TimeZone.getDefault().getOffset(currentTimeMillis)) / 1000L);
                    } catch (JSONException e) {}
                    // The bind request carries deviceid, type and bindtime. BindRequestCallback2
                    // decides whether step 17 follows.
                    apiClient.postAsync("/v2/userdevs/bind", object, callback);
                    break;
                case 17:
                    logFormatChunks("# Step%d. try to update device info ...", step);
                    // Every value comes from the lock's ext data, which was filled in during steps
                    // 2 to 15. Power save is sent as 1 or 0, and auto-lock as its enum ordinal.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("bluetoothname", lock.getExt().getBluetoothName());
                    params.put("platform", lock.getExt().getPlatform().toCode());
                    params.put("modelnum", lock.getExt().getModelNumber());
                    params.put("password2", lock.getExt().getPassword2String());
                    params.put("timezone", lock.getExt().showTimeZone());
                    params.put("systemId", lock.getExt().getSystemIDString());
                    params.put("fwversion", lock.getExt().getFirmwareVer());
                    params.put("hardversion", lock.getExt().getHardwareVer());
                    params.put("softversion", lock.getExt().getSoftwareVer());
                    params.put("powersave", lock.getExt().isPowerSave() ? 1 : 0);
                    params.put("autolock", lock.getExt().getAutoLock().ordinal());
                    ApiHolder.deviceShareApi.postInfo(lock.getDid(), params, new LockInfoCallback(PairingTask.this));
                    // Notify callbacks are registered in the same step, right after the info post
                    // is issued and before its callback reports back.
                    lockManager.registerNotifyCallbacks(lock.getBleLock());
                    break;
                case 18:
                    // A null or empty key list skips the upload and goes straight to step 19.
                    if (lock.getExt().getKeys() == null || lock.getExt().getKeys().size() == 0) {
                        nextStep();
                        break;
                    }
                    logFormatChunks("# Step%d. Try to update lock keys ...", step);
                    ApiHolder.deviceShareApi.postKeys(lock.getDid(), lock.getExt().getKeys(),
                            null, new LockInfoCallback(PairingTask.this));
                    break;
                case 19:
                    // The last step does not call nextStep, so onFinished is the end of the run.
                    onFinished();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 延时执行下一步骤
     */
    public final void nextStep() {
        // step is incremented before scheduling, so the StepTask run 500 ms later on the main
        // thread handles the new step.
        step++;
        ChunkedLogger.runDelayedOnMain(500L, stepTask);
    }

    /**
     * Checked at the start of every StepTask run. Once it returns true, no later step starts and
     * neither onStepFailed nor onFinished is called from there.
     */
    public abstract boolean isTimedOut();

    /**
     * 当前事务执行过程步骤抛出异常，由该方法执行额外操作
     */
    public abstract void onStepFailed(String prompt);

    /**
     * 当前事务执行结束，由该方法执行额外操作
     */
    public abstract void onFinished();

    /**
     * The reason is stored on the shared ErrorCallback, which then runs 500 ms later on the main
     * thread with the same delay that nextStep uses.
     */
    public static void postError(PairingTask bindingFragment, String reason) {
        bindingFragment.errorCallback.argument = reason;
        ChunkedLogger.runDelayedOnMain(500L, bindingFragment.errorCallback);
    }

    public final class ErrorCallback extends ParamRunnable {
        @Override
        public final void execute(Object params) {
            final String reason = (String) params;
            logFormatChunkList("### Step%d on error, for reason \"%s\"! [TS: %dms]",
                    step, reason, SystemClock.elapsedRealtime() - stepStartTime);
            // Errors in steps 1 to 6, 8 to 14 and 17 are tolerated and pairing moves on. An error
            // in step 7 skips the parameter steps. Errors in steps 15, 16, 18 or any other step
            // end pairing through onStepFailed.
            switch (step) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    logChunks("## The process continuing ...");
                    nextStep();
                    break;
                case 7:
                    logChunks("## Skip parameters sync steps ...");
                    // step is set directly and stepTask is scheduled instead of calling nextStep,
                    // because nextStep would increment to 17 and skip the bind request in step 16.
                    step = 16;
                    ChunkedLogger.runDelayedOnMain(500L, stepTask);
                    break;
                case 17:
                    logChunks("## The process continuing ...");
                    nextStep();
                    break;
                default:
                    onStepFailed(reason);
                    break;
            }
            // Clearing argument leaves the shared callback empty for the next postError.
            argument = null;
        }
    }

    @Override
    public final void onLockRefreshed(KdsLock lock) {
        // From step 16 on, the Bluetooth work is finished, so a refresh is ignored. Before that,
        // the refresh is handled by the base class and pairing fails as a lost connection.
        if (step >= 16) {
            logChunks("Check lock base info was successful, skip!");
            return;
        }
        super.onLockRefreshed(lock);
        onStepFailed(AlfredError.CONNECTION_DISCONNECTED.toDescription());
    }
}
