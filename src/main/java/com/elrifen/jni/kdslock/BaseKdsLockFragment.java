/*
 * Base class for lock screens that decides how to lock or unlock a KdsLock and sends the chosen
 * command. operateLock is the entry point. It skips taps that come too soon after the last one,
 * sends Wi-Fi-reachable locks through their master device and the others over BLE, and asks the
 * cloud access endpoint first for shared locks. The chosen path fills the params array of one of
 * four task runnables, which run through showConfirm or runOnMain and report back through
 * onProgress and the result callbacks. A static single-thread scheduler polls device status and is
 * stopped before master commands are sent.
 */
package com.elrifen.jni.kdslock;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrifen.home.R;
import com.elrifen.home.business.logger.Logger;
import com.elrifen.home.model.AccessResult;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.DeviceType;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.async.BleScanLauncherActivity;
import com.elrifen.jni.async.ParamRunnable;
import com.elrifen.jni.async.ParamRunnable2;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.cloudapi.ApiClient;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.device.LockCommands;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.dialog.ResetAdminCodesDialog;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.home.business.smartlock.LockController;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseKdsLockFragment extends BleScanLauncherActivity implements ActionCallback, LockCallback, ResetAdminCodesDialog.Callback {
    /**
     * Static, so one poller is shared by every instance; startQueryStatus builds a new one once
     * this is shut down, because a shut-down executor cannot take new schedules.
     */
    public static ScheduledExecutorService statusChecker;

    public View rootView;
    public LockController lockManager;
    public LockCommands logger;
    public DeviceManagerFacade deviceManager;
    /**
     * Set in onAttach from the hosting context; showConfirm and getID delegate to it, so both need
     * onAttach to have run.
     */
    public ActionCallback host;
    /**
     * Kept so InitialCodesDialogTask can tell whether a reset dialog is already showing before it
     * creates another.
     */
    public ResetAdminCodesDialog dialog;

    public final InitialCodesDialogTask initialCodesTask = new InitialCodesDialogTask(this); // 初始化码
    /**
     * Used as the cancel task of the confirm dialog when the lock is not BLE-connected;
     * operateLock sets its argument to the lock's did first, and the did is reported with progress
     * code 4.
     */
    public final ParamRunnable<String> reconnectCallback = new ParamRunnable<String>() { // 重连
        @Override
        public final void execute(final String param) {
            onProgress(4, param);
        }
    };

    {
        new ParamRunnable2<Object>() {
            @Override
            public final void execute(final Object... params) {
                final KdsLock lock = (KdsLock) params[0];
                final OperationCallback callback = (OperationCallback) params[1];
                if (lock.isShared()) {
                    checkAccessAndOperate(lock, false, callback);
                } else {
                    operateLockViaBle(lock);
                }
            }
        };
    }

    /**
     * Tells callers of checkAccessAndOperate the outcome when the lock is not operated: onSuccess
     * when access is denied or expired, onFailure when the request fails.
     */
    public abstract static class OperationCallback {
        public abstract void onSuccess();
        public abstract void onFailure(final HttpFailure error);
    }

    public void onProgress(final int code, @NonNull final String did) {}
    public void onOperateResult(@NonNull final String did, final int result) {} // result: 2 on success, 3 on failure

    public final void operateLockViaBle(final KdsLock lock) { //蓝牙开锁
        // Returns at once when the lock reports itself inoperable, given the current activity.
        if (lock.checkInoperableStatus(getActivity())) return;

        final String actor = lock.isShared() ? "Guest" : "Host";
        // Status 2 picks locking and any other status picks unlocking; the verb plus "ed"
        // ("locked" or "unlocked") goes into params for the result log.
        final String operate = lock.getStatus() == 2 ? "lock" : "unlock";
        Logger.addLogCopy(tag, AppUtils.format("%s trying to %s.", actor, operate),
                lock.getDeviceID(), lock.getType().toString(), lock.getModel());

        // Layout read by index in LockOperationCallback: did, actor, past-tense verb, device ID,
        // type, model. Both arrays hold the same values; only the task picked below runs.
        final String[] openParams = new String[]{lock.getDid(),
                actor, operate + "ed", lock.getDeviceID(), lock.getType().toString(), lock.getModel()};
        openLockTask.params = openParams;

        final String[] closeParams = new String[]{lock.getDid(),
                actor, operate + "ed", lock.getDeviceID(), lock.getType().toString(), lock.getModel()};
        closeLockTask.params = closeParams;

        // Confirm with readyDone true and no cancel task; status 2 runs closeLockTask, any other
        // status runs openLockTask.
        showConfirm(lock.getDid(), true, null,
                lock.getStatus() == 2 ? closeLockTask : openLockTask, false);
    }

    public final void operateLockViaMaster(final KdsLock lock) { // 通过主锁开关锁
        if (lock.checkInoperableStatus(getActivity())) return;

        else if (lock.getExt().isInitialAdminCodes()) {
            initialCodesTask.argument = lock.getDid();
            runOnMain(initialCodesTask);
            return;
        }

        final String masterID = lock.getMasterID();
        // An empty or null master ID leaves no device to route the command through, so nothing is
        // sent.
        if (TextUtils.isEmpty(masterID)) {
            logChunkList("Illegal master!");
            return;
        }

        final String actor = lock.isShared() ? "Guest" : "Host";
        final String operate = lock.getStatus() == 2 ? "lock" : "unlock";
        Logger.addLogCopy(tag, AppUtils.format("%s trying to %s through %s", actor, operate, masterID),
                lock.getDeviceID(), lock.getType().toString(), lock.getModel());

        // Same six fields as the BLE path plus the master ID at index 6, which the master tasks
        // use as the send target.
        final String[] openParams = new String[7];
        openParams[0] = lock.getDid();
        openParams[1] = actor;
        openParams[2] = operate + "ed";
        openParams[3] = lock.getDeviceID();
        openParams[4] = lock.getType().toString();
        openParams[5] = lock.getModel();
        openParams[6] = masterID;
        openMasterTask.params = openParams;

        final String[] closeParams = new String[7];
        closeParams[0] = lock.getDid();
        closeParams[1] = actor;
        closeParams[2] = operate + "ed";
        closeParams[3] = lock.getDeviceID();
        closeParams[4] = lock.getType().toString();
        closeParams[5] = lock.getModel();
        closeParams[6] = masterID;
        closeMasterTask.params = closeParams;

        // Status polling is stopped before the command goes out through the master.
        stopQueryStatus();

        if (lock.getStatus() == 2)
            runOnMain(closeMasterTask);
        else
            runOnMain(openMasterTask);
    }


    /**
     * Posts the did, a share flag and an action type (2 when status is 2, else 1) to
     * /v1/dev/access. An accessible, unexpired reply re-enters operateLockViaMaster or
     * operateLockViaBle. Otherwise it disconnects the lock manager and reports to the optional
     * callback.
     */
    public final void checkAccessAndOperate(@NonNull final KdsLock lock,
                                       final boolean viaMaster, @Nullable final OperationCallback callback) {
        final ApiClient api = ApiHolder.api;
        final ResponseHandler<AccessResult> handler = new ResponseHandler<AccessResult>() {
                @Override
                public final void onSucc(AccessResult res) {
                    AccessResult result = (AccessResult) res;
                    if (result.isAccessible() && !result.isExpire()) {
                        if (viaMaster) {
                            operateLockViaMaster(lock);
                        } else {
                            operateLockViaBle(lock);
                        }
                    } else {
                        lockManager.disconnect();
                        if (callback != null) callback.onSuccess();
                    }
                }

                @Override
                public final void onFail(HttpFailure res) {
                    HttpFailure error = (HttpFailure) res;
                    lockManager.disconnect();
                    if (callback != null) callback.onFailure(error);
                }
            };
        final JSONObject body = new JSONObject();
        try {
            body.put("did", lock.getDid());
            body.put("isshare", lock.isShared() ? 1 : 0);
            body.put("type", lock.getStatus() == 2 ? 2 : 1);
        } catch (final JSONException ignored) {
        }
        api.post("/v1/dev/access", body, handler);
    }

    public final void operateLock(final KdsLock lock, final OperationCallback callback) { // 开关锁
        // Locks of type WIFI_LOCK are never operated from here.
        if (lock.getType() == DeviceType.WIFI_LOCK) {
            logChunkList("Wi-Fi lock is not support to open close door via app!");
            return;
        }

        final long interval = lock.sinceLastOperation();
        // The limit is 5*1000+1000 = 6000 ms: a tap 4000 ms after the last operation is skipped,
        // while one at 6500 ms goes on.
        if (interval < 5 * 1000 + 1000) { //离最近上次开关操作时间
            logFormatChunks("Just %d milliseconds since the last operate, skip!", interval);
            return;
        }

        // Owners go through the master, and shared-master guests are access-checked with viaMaster
        // true. Any other guest is logged and falls through to the BLE check below.
        if (lock.isWifiAccessable()) { //如果是直接连接
            logFormatChunks("Device \"%s\" is in Wi-Fi channel", lock.getDeviceID());
            if (!lock.isShared()) {
                operateLockViaMaster(lock);
                return;
            } else if (lock.getExt().isSharedMaster()) {
                checkAccessAndOperate(lock, true, callback);
                return;
            } else {
                logChunkList("Noraml guest lock can't be operated through Wi-Fi channel!");
            }
        }
        if (lock.isBleConnected()) {
            if (lock.isShared()) {
                checkAccessAndOperate(lock, false, callback);
            } else {
                operateLockViaBle(lock);
            }
        } else {
            // Not connected: the confirm dialog gets readyDone as the inverse of the power-save
            // flag, reconnectCallback as its cancel task and no do task.
            reconnectCallback.argument = lock.getDid();
            showConfirm(lock.getDid(), !lock.getExt().isPowerSave(), reconnectCallback, null, false);
        }
    }

    @Override
    public void onAttach(final Context context) {
        // Throws ClassCastException before super.onAttach when the context is not an
        // ActionCallback; the singletons are fetched only on success.
        if (context instanceof ActionCallback) {
            host = (ActionCallback) context;
            lockManager = LockController.getInstance();
            logger = LockCommands.getInstance();
            deviceManager = DeviceManagerFacade.getInstance();
        } else {
            throw new ClassCastException(context.toString() + " must implement IBaseKdsLockUI");
        }
        super.onAttach(context);
    }

    @Override
    @Nullable
    public final View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                                   @Nullable final Bundle savedInstanceState) {

        // Kept in rootView so LockOperationCallback can anchor its snackbar to it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    public final ParamRunnable2<String> openLockTask = new ParamRunnable2<String>() { // 开单锁

        @Override
        public final void execute(final String[] params) {
            final String did = params[0];
            onProgress(5, did);

            lockManager.debug("Opening lock ...");
            // Register index 0 opens and closeLockTask uses 1; the params array goes with the
            // callback so the result can be logged.
            lockManager.readRegister((byte) 0, new LockOperationCallback(BaseKdsLockFragment.this, params));
        }
    };

    public final ParamRunnable2<String> closeLockTask = new ParamRunnable2<String>() { // 关单锁
        @Override
        public final void execute(final String[] params) {
            final String did = params[0];
            onProgress(6, did);

            lockManager.debug("Closing lock ...");
            lockManager.readRegister((byte) 1, new LockTaskCallback(BaseKdsLockFragment.this, params));
        }
    };

    public final ParamRunnable2<String> openMasterTask = new ParamRunnable2<String>() { // 开WiFi锁
        @Override
        public final void execute(final String[] params) {
            final String did = params[0];
            onProgress(5, did);

            logger.trace("Opening lock ...");
            // A zeroed 16-byte payload whose byte 0 is 0 here and 1 in closeMasterTask, with byte
            // 1 set to 4 in both. It is sent with command byte 2 to the master params[6] for
            // device params[3].
            final byte[] payload = new byte[16];
            Arrays.fill(payload, (byte) 0);
            payload[0] = 0;
            payload[1] = 4;
            logger.sendDefault(params[6], params[3], (byte) 2, payload, new UnlockTaskCallback(BaseKdsLockFragment.this, params));
        }
    };

    public final ParamRunnable2<String> closeMasterTask = new ParamRunnable2<String>() { // 关WiFi锁
        @Override
        public final void execute(final String[] params) {
            final String did = params[0];
            onProgress(6, did);

            logger.trace("Closing lock ...");
            final byte[] payload = new byte[16];
            Arrays.fill(payload, (byte) 0);
            payload[0] = 1;
            payload[1] = 4;
            logger.sendDefault(params[6], params[3], (byte) 2, payload, new LockTaskCallback2(BaseKdsLockFragment.this, params));

        }
    };

    public final ParamRunnable2<Void> queryStatusTask = new ParamRunnable2<Void>() {
        @Override
        public final void execute(final Void[] params) {
            logChunks("### queryDevicesStatus ###");
            // Runs on the statusChecker thread on each poll cycle.
            DeviceManagerFacade.getInstance().refresh();
        }
    };

    /**
     * Overridable hooks; the LockCallback methods below forward onFailed, onProgress, onStarted
     * and onSucceeded to onLockFailed, onLockRefreshed, onLockChanged and onLockUpdated.
     */
    public void onLockFailed(final KdsLock lock, final AlfredError error) {}
    public void onLockChanged(final KdsLock lock) {}
    public void onLockRefreshed(final KdsLock lock) {}
    public void onLockUpdated(final KdsLock lock) {}

    @Override
    public final void onError(@NonNull final AlfredError error) {
        new NotifyDialog(getActivity(), error.toDescription()).show();
    }

    @Override
    public final void onFailed(final KdsLock lock, final AlfredError error) {
        onLockFailed(lock, error);
    }

    @Override
    public final void onProgress(final KdsLock lock) {
        onLockRefreshed(lock);
    }

    @Override
    public final void onStarted(final KdsLock lock) {
        onLockChanged(lock);
    }

    @Override
    public final void onSucceeded(final KdsLock lock) {
        onLockUpdated(lock);
    }

    @Override
    public final void onSuccess(@Nullable final String msg) {
        // Shows the fixed reset-success string whatever msg holds.
        new NotifyDialog(getActivity(), AppUtils.getString(R.string.lock_admin_codes_reset_success)).show();
    }

    @Override
    public final void showConfirm(final String did, final boolean readyDone, final Runnable cancelTask, final Runnable doTask, final boolean uiTask) {
        host.showConfirm(did, readyDone, cancelTask, doTask, uiTask);
    }

    @Override
    public final String getID() {
        return host.getID();
    }

    public final void stopQueryStatus() {
        logChunks("### stopQueryDevicesStatus ###");
        try {
            final ExecutorService checker = statusChecker;
            // shutdownNow interrupts a running refresh and drops queued runs; a missing or already
            // stopped poller is only logged.
            if (checker != null && !checker.isShutdown()) {
                statusChecker.shutdownNow();
            } else {
                logChunkList("### statusChecker is not running! ###");
            }
        } catch (final Exception err) {
        }
    }

    public final void startQueryStatus(final int delay) {
        logChunks("### startQueryDevicesStatus ###");
        try {
            final ExecutorService checker = statusChecker;
            if (checker == null || checker.isShutdown()) {
                statusChecker = Executors.newSingleThreadScheduledExecutor();
                // First run after delay ms, then 2000 ms between the end of one refresh and the
                // start of the next; with delay 0 the first refresh runs at once.
                statusChecker.scheduleWithFixedDelay(queryStatusTask, delay, 2000, TimeUnit.MILLISECONDS);
            } else {
                logChunkList("### statusChecker is running! ###");
            }
        } catch (final Exception err) {
        }
    }

    public final void reportEvent(final String code, final Map<String, Object> params) {
        // Posts only when code is non-empty and params has at least one entry; params must not be
        // null because size() is called on it.
        if (!TextUtils.isEmpty(code) && params.size() != 0) ApiHolder.deviceShareApi.postInfo(code, params, null);
    }
}
