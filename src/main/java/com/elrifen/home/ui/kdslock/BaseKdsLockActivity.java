/*
 * Drives Bluetooth connections to smart locks for a screen by working through the lock task queue
 * of its base class. Adding a task posts a refresh, and executeTask then sends an operation either
 * to a Wi-Fi check or down the Bluetooth path: enable Bluetooth, confirm with the user, scan for
 * the lock's MAC, connect. One listener handles normal connect, OAD-mode connect, failure and
 * disconnect. After a normal connect it may read base info, show the admin-code reset dialog or
 * sync the lock clock before announcing the lock and running the next task. The connecting,
 * retryCount and reconnectPending fields let these callbacks allow up to two rescans, and results
 * reach subclasses through empty protected hooks run on the UI thread.
 */
package com.elrifen.home.ui.kdslock;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elrifen.home.R;
import com.elrifen.home.base.Callback;
import com.elrifen.home.base.ResultCallback;
import com.elrifen.home.business.data.LockRepository;
import com.elrifen.home.business.log.DeviceLog;
import com.elrifen.home.business.smartlock.BleLock;
import com.elrifen.home.business.smartlock.BleLockConnection.BleLockListener;
import com.elrifen.home.business.smartlock.BleLockConnector;
import com.elrifen.home.business.smartlock.BleLockManager;
import com.elrifen.home.business.smartlock.DeviceNameFilter;
import com.elrifen.home.business.smartlock.TimeUtils;
import com.elrifen.home.core.net.CloudApi;
import com.elrifen.home.core.net.callback.AlfredResponse;
import com.elrifen.home.core.net.callback.NetCallback;
import com.elrifen.home.core.net.okgo.OkGo;
import com.elrifen.jni.callback.FileDownloadCallback;
import com.elrifen.jni.http.HttpResult;
import com.elrifen.home.core.net.okgo.request.GetRequest;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.SharedKey;
import com.elrifen.home.model.UpdateQueryResultBean;
import com.elrifen.home.util.FileUtils;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.home.util.SnackbarUtil;
import com.elrifen.home.util.WifiUtils;
import com.elrifen.home.widget.ActionDialog;
import com.elrifen.home.widget.AssignedWarningDialog;
import com.elrifen.home.widget.LockDialog;
import com.elrifen.home.widget.LoadingDialog;
import com.elrifen.home.widget.MessageDialog;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses queue work for the lock named by lockId with queueTask or queueUrgentTask, and react
 * by overriding the empty hooks below.
 */
public abstract class BaseKdsLockActivity extends BaseKdsLockTaskActivity implements KdsLockView, LockDialog.Callback, ActionDialog.Callback {
    /**
     * Both singletons are fetched in onCreate before super.onCreate, so they stay null if reading
     * the intent throws there.
     */
    public BleLockManager bleLockManager;
    public LockRepository lockRepository;

    /**
     * The first child of the content frame, used as the anchor view for every snackbar shown here.
     */
    public View layout;
    LoadingDialog loadingDialog;
    private AssignedWarningDialog assignedWarningDialog;
    private MessageDialog wifiDialog;
    private LockDialog lockDialog;

    /**
     * Read from the "LockID" intent extra; it is the lock id that queueTask, getID and
     * getCurrentLock use, and it is null when the extra is absent.
     */
    public String lockId;
    /**
     * True from connectLock until a connect succeeds or retries run out; retryConnection only
     * retries while it is set.
     */
    private boolean connecting;
    /**
     * Failed attempts since connectLock. It is set to -1 when an existing connection must be
     * dropped first, so that drop's own disconnect callback raises it to 0 and is not counted.
     */
    private int retryCount;
    /**
     * Set when connectLock drops an existing connection on purpose, so the next disconnect
     * callback reports that lock as disconnected once and then rescans instead of giving up.
     */
    private boolean reconnectPending;
    /**
     * Empty hooks for subclasses; the listener reaches them through the param-carrying tasks below
     * via runOnUiThread.
     */
    protected void onLockConnected(KdsLock lock) {}
    protected void onConnectFailed(KdsLock lock) {}

    /**
     * Receives a KdsLock as arg. The listener is re-registered first so that the disconnect it may
     * trigger is handled by bleLockListener; a disconnect happens only when the lock has a master.
     */
    @Override
    @CallSuper
    public final void onError(Object arg, String msg) {
        KdsLock lock = (KdsLock) arg;
        bindConnectionListener();
        if (lock.getMaster() != null) {
            bleLockManager.disconnect();
        }
        new MessageDialog(this, msg).show();
    }

    protected void onLockDisconnected(KdsLock lock) {}

    protected void onUpgradeNeeded(KdsLock lock) {}

    /**
     * Announces a finished upgrade, then sends the lock's new firmware and software versions to
     * the cloud through reportLockInfo.
     */
    @CallSuper
    public void onUpgradeSucceeded(KdsLock lock) {
        bindConnectionListener();
        if (lock.getMaster() != null) {
            bleLockManager.disconnect();
        }
        new MessageDialog(this, AppUtils.getString(R.string.ble_upgrade_success)).show();
        Map<String, Object> info = new HashMap<>();
        info.put("fwversion", lock.getExt().getFirmwareVer());
        info.put("softversion", lock.getExt().getSoftwareVer());
        reportLockInfo(lock.getDid(), info);
    }

    /**
     * Matches scan results against the lock of the head task. Results with illegal names are
     * ignored, and so is any scan with no task pending. If the head task names a lock the
     * repository no longer has, the task is interrupted. MACs compare case-insensitively, so
     * "AA:BB" matches "aa:bb". On a match the scan stops and connectLockTask runs with the BleLock
     * that connectLock already stored in its param.
     */
    @Override
    public final void onDeviceFound(BluetoothDevice device) {
        if (!DeviceNameFilter.isLegal(device.getName())) {
            return;
        }

        LockTask task = peekTask();
        if (task == null) {
            return;
        }

        KdsLock lock = lockRepository.getLock(task.lockId);
        if (lock == null) {
            interruptNextTask();
            return;
        }

        if (!lock.getMac().equalsIgnoreCase(device.getAddress())) {
            return;
        }

        AppUtils.format("We found lock \"%s\"!", task.lockId);
        stopScan();
        postTask(connectLockTask, 0);
    }


    /**
     * A scan that ends while a task is still pending is handled like a disconnect of that task's
     * lock: after 1 s, handleDisconnectTask either rescans or gives up.
     */
    @Override
    public final void onScanStopped() {
        LockTask task = peekTask();
        if (task == null) {
            return;
        }

        handleDisconnectTask.param = task.lockId;
        postTask(handleDisconnectTask, 1000);
    }

    /**
     * Same handling as a stopped scan, so a failed scan also uses up one retry.
     */
    @Override
    public final void onScanFailed() {
        LockTask task = peekTask();
        if (task == null) {
            return;
        }

        handleDisconnectTask.param = task.lockId;
        postTask(handleDisconnectTask, 1000);
    }

    /**
     * Stores the did on the dialog because resetAdminCodes later looks the lock up through
     * lockDialog.did.
     */
    Callback<String> showLockDialogTask = new Callback() {
        @Override
        public final void call(Object arg) {
            String did = (String) arg;
            lockDialog.did = did;
            lockDialog.show();
        }
    };

    /**
     * Called with the codes entered in the lock dialog. On success the dialog closes, the lock's
     * initial-admin-codes flag is cleared, the lock is announced as connected and the queue moves
     * on. On failure the dialog stays open and the error snackbar appears inside it.
     */
    @Override
    public final void resetAdminCodes(String adminCodes) {
        bleLockManager.resetAdminCodes(AppUtils.toByteArray((byte) -0x2), adminCodes, new ResultCallback() {
            @Override
            public final void onSucc(Object arg) {
                postTask(dismissLockDialogTask, 0);

                KdsLock lock = lockRepository.findLock(lockDialog.did);
                if (lock != null) {
                    lock.setInitialAdminCodes(false);
                    SnackbarUtil.show(layout, AppUtils.getString(R.string.ble_device_connected_tmpl,
                            lock.getExt().getName()), -1);
                    lockConnectedTask.param = lock.getDid();
                    runOnUiThread(lockConnectedTask);
                }

                runNextTask();
            }

            @Override
            public final void onFail(Object arg) {
                SnackbarUtil.showResource(lockDialog.rootView, R.string.lock_admin_codes_reset_fail);
            }
        });
    }

    /**
     * Posted rather than called directly, so the dialog is dismissed from the task handler instead
     * of inside the BLE result callback.
     */
    private Runnable dismissLockDialogTask = new Runnable() {
        @Override
        public final void run() {
            lockDialog.dismiss();
        }
    };

    /**
     * Each Callback task carries its argument in a shared param field that is read when the task
     * runs, so callers set param right before posting or running it.
     */
    private Callback<String> lockConnectedTask = new Callback() {
        @Override
        public final void call(Object arg) {
            String lockId = (String) arg;
            KdsLock lock = lockRepository.getLock(lockId);

            onLockConnected(lock);
        }
    };

    Callback<String> upgradeNeededTask = new Callback() {
        @Override
        public final void call(Object arg) {
            String lockId = (String) arg;
            KdsLock lock = lockRepository.getLock(lockId);

            onUpgradeNeeded(lock);
        }
    };

    /**
     * The bundle holds "did" and the serialized "error"; only the lock looked up from "did"
     * reaches the onConnectFailed hook.
     */
    private Callback<Bundle> connectFailedTask = new Callback() {
        @Override
        public final void call(Object arg) {
            Bundle bundle = (Bundle) arg;
            KdsLock lock = lockRepository.getLock(bundle.getString("did"));
            bundle.getSerializable("error");

            onConnectFailed(lock);
        }
    };

    private Callback<String> lockDisconnectedTask = new Callback() {
        @Override
        public final void call(Object arg) {
            String did = (String) arg;
            KdsLock lock = lockRepository.getLock(did);

            onLockDisconnected(lock);
        }
    };

    /**
     * Same sequence as the listener's onDisconnected, used when a scan stops or fails. A pending
     * forced reconnect is reported once, then retryConnection decides between another scan and
     * tearing down: the loading dialog closes, the lock is marked disconnected and every task is
     * cancelled.
     */
    private Callback<String> handleDisconnectTask = new Callback() {
        @Override
        public final void call(Object arg) {
            String lockID = (String) arg;
            AppUtils.format("\"%s\" disconnected", lockID);

            if (reconnectPending) {
                KdsLock lock = lockRepository.getLock(lockID);
                if (lock != null) {
                    notifyDisconnected(lock);
                }
                reconnectPending = false;
            }
            if (retryConnection()) {
                return;
            }

            loadingDialog.dismiss();
            KdsLock lock = lockRepository.getLock(lockID);
            if (lock != null) {
                notifyDisconnected(lock);
            }
            cancelAllTasks();
        }
    };

    /**
     * The param is the BleLock that connectLock took from the repository lock. bleLockManager is
     * cast to BleLockConnector to pass this activity's listener with the connect call.
     */
    private Callback<BleLock> connectLockTask = new Callback() {
        @Override
        public final void call(Object arg) {
            final BleLock lock = (BleLock) arg;
            AppUtils.format("We will connect to \"%s\" ...", lock.deviceID);
            ((BleLockConnector) bleLockManager).connect(lock, bleLockListener);
        }
    };

    private BleLockListener bleLockListener = new BleLockListener() {
        // A successful connect ends the retry cycle. Locks whose ext has password2 first go
        // through readLockInfoTask after 250 ms, which then dismisses the loading dialog and runs
        // the next task. Other locks are marked channel 1, status 3 and announced right away.
        @Override
        public final void onConnected(BleLock lock) {
            String did = lock.did;
            AppUtils.format("\"%s\" connected", did);

            connecting = false;
            retryCount = 0;

            KdsLock obLock = lockRepository.getLock(did);
            if (obLock != null) {
                if (obLock.getExt().hasPassword2()) {
                    readLockInfoTask.param = did;
                    postTask(readLockInfoTask, 250);
                    return;
                }

                obLock.setChannel(1);
                obLock.setStatus(3);

                notifyConnected(obLock);
            }

            loadingDialog.dismiss();
            runNextTask();
        }

        // The lock came up in OAD mode, so it is marked channel 1, status 1 and the cloud is asked
        // for an update matching its model, device id and software version. The queue is cancelled
        // right away, before the cloud replies, and the rest of the flow belongs to the upgrade
        // dialog.
        @Override
        public final void onOadModeConnected(final BleLock lock) {
            final String did = lock.did;
            AppUtils.format("\"%s\" connected on OAD omde!", did);

            connecting = false;
            retryCount = 0;
            reconnectPending = false;

            final KdsLock obLock = lockRepository.getLock(did);
            if (obLock != null) {
                DeviceLog.logEvent(TAG, "Bluetooth device connected in the abnormal OAD mode.",
                        obLock.getDeviceID(), obLock.getType().toString(), obLock.getModel());

                obLock.setChannel(1);
                obLock.setStatus(1);

                CloudApi.firmwareService.queryUpdate(obLock.getModel(), obLock.getDeviceID(), obLock.getExt().getSoftwareVer(), new NetCallback() {
                    @Override
                    public final void onSucc(Object arg) {
                        UpdateQueryResultBean result = (UpdateQueryResultBean) arg;
                        // The versions are compared as strings, character by character: a latest
                        // version of "2.1" against a current "2.0" gives a positive result and the
                        // upgrade goes ahead, while equal or lower versions end with a disconnect
                        // and an error dialog.
                        if (result.getLastVersion().compareTo(obLock.getExt().getSoftwareVer()) <= 0) {
                            DeviceLog.logFailure(TAG, "Lock should update, but can't find any new version to recovery!",
                                    obLock.getDeviceID(), obLock.getType().toString(), obLock.getModel());

                            loadingDialog.dismiss();
                            bleLockManager.disconnect();
                            new MessageDialog(BaseKdsLockActivity.this,
                                    AppUtils.getString(R.string.ble_upgrade_error_missing_version)).show();
                            return;
                        }

                        // The subclass hook runs on the UI thread before the release memo is
                        // fetched.
                        upgradeNeededTask.param = obLock.getDid();
                        runOnUiThread(upgradeNeededTask);

                        final String did = obLock.getDid();
                        final String fwURL = result.getFwURL();
                        final String memoURL = result.getMemoURL();
                        // The memo is cached under a file derived from its URL. A cached copy
                        // opens the upgrade dialog at once; otherwise it is downloaded into the
                        // cache directory first, and a failed download drops the Bluetooth
                        // connection.
                        final File cacheFile = FileUtils.getCacheFile(memoURL);
                        if (cacheFile.exists()) {
                            new FirmwareUpgradeDialog(BaseKdsLockActivity.this,
                                    BaseKdsLockActivity.this, did, fwURL, cacheFile, 0x9).show();
                            loadingDialog.dismiss();
                            return;
                        }
                        ((GetRequest) OkGo.get(memoURL).tag(BaseKdsLockActivity.this))
                                .execute(new FileDownloadCallback(FileUtils.getCacheDirPath(), cacheFile.getName()) {
                                    @Override
                                    public void onSuccess(HttpResult<File> response) {
                                        File file = response.data;
                                        new FirmwareUpgradeDialog(BaseKdsLockActivity.this,
                                                BaseKdsLockActivity.this, did, fwURL, file, 0x9).show();
                                        loadingDialog.dismiss();
                                    }

                                    @Override
                                    public void onError(HttpResult<File> response) {
                                        bleLockManager.disconnect();
                                    }
                                });
                    }

                    // Even when the update query fails, the error message is shown and the
                    // subclass is still told an upgrade is needed.
                    @Override
                    public final void onFail(Object arg) {
                        AlfredResponse response = (AlfredResponse) arg;

                        loadingDialog.dismiss();

                        SnackbarUtil.show(layout, response.msg, -0x1);

                        upgradeNeededTask.param = obLock.getDid();
                        runOnUiThread(upgradeNeededTask);
                    }
                });
            }

            cancelAllTasks();
        }

        // Failures are retried through retryConnection first. Only after retries run out is the
        // lock marked channel 0, status 1, reported with its shared-key alias if it has one
        // (otherwise its name), and passed to onConnectFailed with the error in a bundle; then all
        // tasks are cancelled.
        @Override
        public final void onConnectFailed(BleLock lock, AlfredError error) {
            String did = lock.did;
            AppUtils.format("\"%s\" connect failed!(%s)", did, error.toDescription());
            if (retryConnection()) {
                return;
            }

            loadingDialog.dismiss();

            KdsLock obLock = lockRepository.getLock(did);
            if (obLock != null) {
                obLock.setChannel(0);
                obLock.setStatus(1);
                String lockDesc = obLock.getExt().getName();
                SharedKey sharedKey = obLock.getExt().getSharedKey();
                if (sharedKey != null) {
                    lockDesc = sharedKey.getAlias();
                }
                SnackbarUtil.show(layout, AppUtils.getString(R.string.ble_device_connect_err_tmpl,
                        lockDesc), -0x1);
                Bundle bundle = new Bundle();
                bundle.putString("did", obLock.getDid());
                bundle.putSerializable("error", error);
                connectFailedTask.param = bundle;
                runOnUiThread(connectFailedTask);
            }

            cancelAllTasks();
        }

        @Override
        public final void onDisconnected(BleLock lock) {
            String did = lock.did;
            AppUtils.format("\"%s\" disconnected", did);

            // Trace of a forced reconnect: connectLock set retryCount to -1 and this flag. Here
            // the old lock is reported disconnected and the flag cleared, and retryConnection
            // raises retryCount to 0 and starts a scan.
            if (reconnectPending) {
                KdsLock obLock = lockRepository.getLock(did);
                if (obLock != null) {
                    notifyDisconnected(obLock);
                }
                reconnectPending = false;
            }
            if (retryConnection()) {
                return;
            }

            loadingDialog.dismiss();

            KdsLock obLock = lockRepository.getLock(did);
            if (obLock != null) {
                notifyDisconnected(obLock);
            }

            cancelAllTasks();
        }
    };

    /**
     * Reads base info from the connected lock and merges it into the repository entry, looking
     * first among known locks and then among new ones. The battery reading time is set and
     * reported to the cloud together with the info map that setBaseInfo returned.
     */
    private Callback<String> readLockInfoTask = new Callback() {
        @Override
        public final void call(Object arg) {
            final String did = (String) arg;
            bleLockManager.readBaseInfo(new ResultCallback() {
                @Override
                public final void onSucc(Object arg) {
                    Map<String, Object> info;
                    byte[] data = (byte[]) arg;

                    boolean isNewLock = false;
                    KdsLock lock = lockRepository.findLock(did);
                    if (lock == null) {
                        lock = lockRepository.findNewLock(did);
                        isNewLock = true;
                    }

                    if (lock != null) {
                        info = lock.setBaseInfo(data);
                        long batteryTime = Calendar.getInstance().getTimeInMillis();
                        lock.getExt().setBatteryTime(batteryTime);
                        info.put("batterytime", batteryTime);
                        info.put("battery", lock.getExt().getBattery());
                        reportLockInfo(lock.getDid(), info);

                        // A lock still on its initial admin codes is not announced. A new lock is
                        // disconnected, and the queue is left as it is. A known lock gets the
                        // reset dialog, and the queue resumes from resetAdminCodes.
                        if (lock.isInitialAdminCodes()) {
                            loadingDialog.dismiss();
                            if (isNewLock) {
                                bleLockManager.disconnect();
                                return;
                            }

                            showLockDialogTask.param = lock.getDid();
                            postTask(showLockDialogTask, 0);
                            return;
                        }
                        // The lock time is parsed from the base info at byte offset 0x10 and
                        // compared with the current time.
                        long timeInSecond = TimeUtils.parseTime(data, 0x10);

                        AppUtils.format("# Lock time             : %s (%d)",
                                TimeUtils.format(timeInSecond, "yyyy-MM-dd HH:mm:ss Z", lock.getExt().getTimeZone()), timeInSecond);
                        long currentTime = TimeUtils.currentTime();

                        AppUtils.format("# Current time          : %s (%d)",
                                TimeUtils.format(currentTime, "yyyy-MM-dd HH:mm:ss Z", lock.getExt().getTimeZone()), currentTime);
                        // Differences beyond 60 in either direction trigger a clock sync after 500
                        // ms; for example, lock 1000 and current 1100 give 100, so syncTimeTask
                        // runs and finishes the connect.
                        long interval = currentTime - timeInSecond;
                        if (interval < -60 || interval > 60) {
                            syncTimeTask.param = did;
                            postTask(syncTimeTask, 500);
                            return;
                        }
                        loadingDialog.dismiss();
                        notifyConnected(lock);
                    }

                    // Reached when no lock was found and also after a lock has been announced, so
                    // the queue advances in both cases.
                    loadingDialog.dismiss();
                    runNextTask();
                }

                @Override
                public final void onFail(Object arg) {
                    loadingDialog.dismiss();

                    KdsLock lock = lockRepository.getLock(did);
                    if (lock != null) {
                        lock.setChannel(1);
                        lock.setStatus(3);
                        notifyConnected(lock);
                    }

                    runNextTask();
                }
            });
        }
    };

    /**
     * Skips the cloud update when the did is empty or the map has no entries, so callers can pass
     * a map that may be empty.
     */
    public static void reportLockInfo(String did, Map<String, Object> info) {
        if (TextUtils.isEmpty(did) || info.size() == 0) {
            return;
        }

        CloudApi.deviceService.updateDevice(did, info, null);
    }

    /**
     * Sync succeeds or fails, the lock is announced as connected and the queue advances the same
     * way; only the call's outcome differs.
     */
    Callback<String> syncTimeTask = new Callback() {
        @Override
        public final void call(Object arg) {
            final String did = (String) arg;
            long currentTime = TimeUtils.currentTime();
            bleLockManager.syncTime(currentTime, new ResultCallback() {

                @Override
                public final void onSucc(Object arg) {
                    loadingDialog.dismiss();
                    KdsLock lock = lockRepository.getLock(did);
                    if (lock != null) {
                        notifyConnected(lock);
                    }
                    runNextTask();
                }

                @Override
                public final void onFail(Object arg) {
                    loadingDialog.dismiss();

                    KdsLock lock = lockRepository.getLock(did);
                    if (lock != null) {
                        notifyConnected(lock);
                    }

                    runNextTask();
                }
            });
        }
    };

    /**
     * Queues run for the screen's lock as operation 1, which executeTask sends down the Bluetooth
     * path, with the task not cancelled and no follow-up.
     */
    public final synchronized void queueTask(Runnable run) {
        addTask(lockId, 0x1, false, null, false, run, false);
    }

    /**
     * Same as queueTask, but the task is flagged urgent when it is built.
     */
    protected final synchronized void queueUrgentTask(Runnable run) {
        addTask(lockId, 0x1, false, null, false, run, true);
    }

    @Override
    @Nullable
    public final String getID() {
        return lockId;
    }

    @Override
    @Nullable
    public final KdsLock getCurrentLock() {
        return lockRepository.getLock(lockId);
    }

    /**
     * Add one new lock task into task queue.
     */
    @Override
    public final void addTask(String lockID, int operation, boolean cancelled, Runnable followUpTask,
                              boolean followUpOnUiThread, Runnable run, boolean urgent) {
        // The task's cancelled flag and its follow-up are set before it enters the queue, because
        // checkLockConnected and connectLock read them once it reaches the head.
        LockTask task = new LockTask(lockID, operation, run, urgent);
        task.cancelled = cancelled;
        task.followUpTask = followUpTask;
        task.followUpOnUiThread = followUpOnUiThread;

        synchronized (taskQueue) {
            boolean addResult = taskQueue.add(task);
            AppUtils.format("# Task queue add task %s!", addResult ? "successfully" : "failded");

            if (taskQueue.isEmpty()) {
                return;
            }
            LockTask pendingTask = taskQueue.peek();
            AppUtils.format("# Pick one task {lockID: \"%s\", operation: %d}", pendingTask.lockId,
                    pendingTask.operation);

            // A head task with status 1 is left alone; any other status gets refreshTask posted
            // after 250 ms, and that refresh is how the head task gets executed.
            if (pendingTask.status == 1) {
                return;
            }

            postTask(refreshTask, 250);
        }
    }

    /**
     * Routes the head task by operation after checking that its lock still exists. Operation 0
     * uses Wi-Fi only when the lock's channel is 2 and Bluetooth otherwise; 2 always needs Wi-Fi;
     * 1 always goes through Bluetooth; other values do nothing.
     */
    @Override
    final void executeTask(String lockID, int operation) {
        KdsLock lock = lockRepository.getLock(lockID);
        if (lock == null) {
            interruptNextTask();
            return;
        }

        switch (operation) {
            case 0:
                if (lock.getChannel() != 2) {
                    tryRunPendingTask();
                    return;
                }
                // channel 2 falls through to the Wi-Fi check
            case 2:
                if (WifiUtils.isEnabled() && WifiUtils.isConnected()) {
                    runNextTask();
                    return;
                }
                // Without Wi-Fi the task stays queued and only the prompt dialog is shown.
                wifiDialog.show();
                break;
            case 1:
                tryRunPendingTask();
                return;
            default:
                break;
        }
    }

    /**
     * Re-registers the listener on every resume so BLE callbacks come back to this activity.
     */
    @Override
    @CallSuper
    public void onResume() {
        bindConnectionListener();

        super.onResume();
    }

    /**
     * Declining Bluetooth cancels every queued task. Otherwise the pending task continues as in
     * tryRunPendingTask, which may also prompt the user or start a connect.
     */
    @Override
    public final void onBluetoothEnableResult(int result) {
        if (result != RESULT_OK) {
            SnackbarUtil.showResource(layout, R.string.ble_not_switch_on);
            cancelAllTasks();
            return;
        }

        if (checkLockConnected()) {
            runNextTask();
        }
    }

    /**
     * Receives a KdsLock as arg and forwards it to onUpgradeSucceeded.
     */
    @Override
    @CallSuper
    public void onSuccess(Object arg) {
        KdsLock lock = (KdsLock) arg;
        onUpgradeSucceeded(lock);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The lock id and singletons are set before super.onCreate. An exception here is swallowed
        // and leaves them null.
        try {
            Intent intent = getIntent();
            lockId = intent.getStringExtra("LockID");
            bleLockManager = BleLockManager.getInstance();
            lockRepository = LockRepository.getInstance();
        } catch (Exception exp) {
        }
        super.onCreate(savedInstanceState);

        // Takes whatever view the activity's content frame holds at this point as the snackbar
        // anchor.
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        layout = contentView.getChildAt(0);
        loadingDialog = new LoadingDialog(this);
        // Confirming the connection request starts connectLock; declining cancels all queued
        // tasks.
        assignedWarningDialog = new AssignedWarningDialog(this,
                AppUtils.getString(R.string.ble_connect_request_title),
                AppUtils.getString(R.string.ble_connect_request_tips),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        connectLock();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelAllTasks();
                    }
                });
        wifiDialog = new MessageDialog(this,
                AppUtils.getString(R.string.wifi_connect_request_tips),
                AppUtils.getString(R.string.wifi_connect_request_title));
        lockDialog = new LockDialog(this, this);
    }

    /**
     * Dismisses the loading dialog so it does not outlive the activity.
     */
    @Override
    public final void onDestroy() {
        loadingDialog.dismiss();
        super.onDestroy();
    }

    /**
     * connectLockTask also passes the listener to each connect call; this sets it on the connector
     * alone.
     */
    private void bindConnectionListener() {
        ((BleLockConnector) bleLockManager).setListener(bleLockListener);
    }

    /**
     * Marks the lock as on channel 1, names it by its shared-key alias if it has one (otherwise
     * its name), and hands it to onLockConnected on the UI thread.
     */
    private void notifyConnected(@NonNull KdsLock lock) {
        lock.setChannel(1);

        final String did = lock.getDid();
        String lockDesc = lock.getExt().getName();
        SharedKey sharedKey = lock.getExt().getSharedKey();
        if (sharedKey != null) {
            lockDesc = sharedKey.getAlias();
        }
        SnackbarUtil.show(layout, AppUtils.getString(R.string.ble_device_connected_tmpl,
                lockDesc), -0x1);
        lockConnectedTask.param = did;
        runOnUiThread(lockConnectedTask);
    }

    /**
     * Stops while Bluetooth is off, since enabling it ends in onBluetoothEnableResult, which
     * continues the same check.
     */
    private void tryRunPendingTask() {
        if (!ensureBluetoothEnabled()) {
            return;
        }

        if (checkLockConnected()) {
            runNextTask();
        }
    }

    /**
     * Returns true only when the head task's lock is already connected. Otherwise it starts
     * connecting, directly for a task flagged cancelled or after the user confirms, and returns
     * false so the connection callbacks resume the queue.
     */
    private boolean checkLockConnected() {
        LockTask pendingTask = peekTask();
        if (pendingTask == null) {
            return false;
        }
        AppUtils.format("# Pick one task {lockID: \"%s\", operation: %d}", pendingTask.lockId,
                pendingTask.operation);

        if (bleLockManager.isLockConnected(pendingTask.lockId)) {
            AppUtils.format("\"%s\" was connected", pendingTask.lockId);
            return true;
        }

        AppUtils.format("\"%s\" is not connected", pendingTask.lockId);

        if (pendingTask.cancelled) {
            connectLock();
        } else {
            assignedWarningDialog.show();
        }
        return false;
    }

    /**
     * Begins a connect for the head task, dropping the task if its lock is gone. The loading
     * dialog is shown only when the task has no follow-up to run.
     */
    private void connectLock() {
        LockTask pendingTask = peekTask();
        if (pendingTask == null) {
            return;
        }
        AppUtils.format("# Pick one task {lockID: \"%s\", operation: %d}", pendingTask.lockId,
                pendingTask.operation);

        KdsLock lock = lockRepository.getLock(pendingTask.lockId);
        if (lock == null) {
            interruptNextTask();
            return;
        }

        if (!pendingTask.runFollowUp()) {
            loadingDialog.show();
        }

        connecting = true;
        retryCount = 0;
        connectLockTask.param = lock.getBleLock();
        // If a connection is still open, it is dropped first; its disconnect callback then
        // rescans, and a match in onDeviceFound runs connectLockTask. Otherwise the connect is
        // posted after 250 ms.
        if (bleLockManager.isConnected()) {
            reconnectPending = true;
            retryCount = -1;
            bleLockManager.disconnect();
            return;
        }
        postTask(connectLockTask, 250);
    }

    /**
     * Each failure raises retryCount and rescans while it stays at 2 or below, so from 0 there are
     * at most two rescans: 1, 2, then 3 resets all three fields and returns false so the caller
     * tears down.
     */
    private boolean retryConnection() {
        if (!connecting) {
            return false;
        }
        retryCount += 1;

        if (retryCount > 2) {
            connecting = false;
            retryCount = 0;
            reconnectPending = false;
            return false;
        }

        AppUtils.format("Need reconnect No.%d ...", retryCount);
        startScan();
        return true;
    }


    /**
     * Marks the lock as channel 0, status 1, shows it by alias or name, and hands it to
     * onLockDisconnected on the UI thread.
     */
    private void notifyDisconnected(@NonNull KdsLock lock) {
        lock.setChannel(0);
        lock.setStatus(1);

        final String did = lock.getDid();
        String lockDesc = lock.getExt().getName();
        SharedKey sharedKey = lock.getExt().getSharedKey();
        if (sharedKey != null) {
            lockDesc = sharedKey.getAlias();
        }
        SnackbarUtil.show(layout, AppUtils.getString(R.string.ble_device_disconnected_tmpl,
                lockDesc), -0x1);
        lockDisconnectedTask.param = did;
        runOnUiThread(lockDisconnectedTask);
    }

}
