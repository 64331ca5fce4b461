/*
 * Abstract activity base that queues lock operations, connects over Bluetooth to the lock each
 * queued task names, and reports connect, error, disconnect and firmware-update events to
 * subclasses through overridable hooks. Work enters through addTask, addUiTask or showConfirm into
 * the shared static taskQueue and is started by posting taskRunner. runTask then checks wifi or
 * starts the Bluetooth task check, and onTaskSucceeded either runs the next task or connects
 * through connectPickedLock. Connection results arrive at bleConnectionListener, which is rebound
 * to the singleton LockController in onResume and after upgrades. The fields connecting,
 * reconnectCount and disconnectingOldDevice form the reconnect state used by tryReconnect,
 * onDeviceDisconnected and the listener.
 */
package com.elrifen.jni.kdslock;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elrifen.home.R;
import com.elrifen.home.business.logger.Logger;
import com.elrifen.home.business.smartlock.LockConnection;
import com.elrifen.home.business.smartlock.LockController;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.KdsLockBean;
import com.elrifen.home.model.SharedKey;
import com.elrifen.home.util.WifiUtils;
import com.elrifen.jni.actions.ConnectedAction;
import com.elrifen.jni.async.ParamRunnable;
import com.elrifen.autounlock.LockInfo;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.dialog.BottomAlertDialog;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.dialog.ResetAdminCodesDialog;
import com.elrifen.jni.dialog.UpdateDialog;
import com.elrifen.jni.dialog.WaitingDialogHolder;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.bluetooth.BleScanner;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BaseLockActivity extends BleTaskActivity implements ActionCallback, ResetAdminCodesDialog.Callback, UpdateDialog.Listener {
    /**
     * True from connectPickedLock until a connection succeeds or retries run out; while it is
     * false, tryReconnect refuses at once.
     */
    public boolean connecting;
    /**
     * Set when a busy connection had to be dropped before connecting; the next disconnect callback
     * then reports that old lock as disconnected and clears the flag.
     */
    public boolean disconnectingOldDevice;
    public LockController lockManager;
    public DeviceManagerFacade lockRepository;
    public BottomAlertDialog connectRequestDialog;
    public NotifyDialog wifiRequestDialog;
    public String lockId;
    /**
     * Retry counter for tryReconnect. connectPickedLock sets it to -1 before disconnecting an old
     * device, so the disconnect callback's own tryReconnect raises it to 0 and does not use up one
     * of the retries.
     */
    public int reconnectCount;
    public View contentView;
    public ResetAdminCodesDialog pinDialog;
    public WaitingDialogHolder loadingHelper;
    /**
     * The argument is the dialog message; a new ResetAdminCodesDialog is created only when none is
     * showing, so repeated posts do not stack dialogs.
     */
    public final ParamRunnable showDialogTask = new ParamRunnable() {
        @Override
        public final void execute(Object argument) {
            String message = (String) argument;
            if (pinDialog == null || !pinDialog.isShowing()) {
                (pinDialog = new ResetAdminCodesDialog(BaseLockActivity.this, message, BaseLockActivity.this)).show();
            }
        }
    };
    /**
     * Like the other ParamRunnables here, this reads its argument field when it runs, so callers
     * assign the argument right before posting; the field holds whichever value was set last.
     */
    public final ParamRunnable connectedTask = new ParamRunnable() {
        @Override
        public final void execute(Object argument) {
            String did = (String) argument;
            onLockReady(lockRepository.getLock(did));
        }
    };
    public final ParamRunnable oadTask = new ParamRunnable() {
        @Override
        public final void execute(Object argument) {
            String did = (String) argument;
            onLockUpdated(lockRepository.getLock(did));
        }
    };
    public final ParamRunnable connectErrorTask = new ParamRunnable() {
        @Override
        public final void execute(Object argument) {
            // Expects the Bundle built by showConnectError, holding the lock's did under "did" and
            // the serialized AlfredError under "error".
            Bundle data = (Bundle) argument;
            onLockError(lockRepository.getLock(data.getString("did")), (AlfredError) data.getSerializable("error"));
        }
    };
    public final ParamRunnable disconnectedTask = new ParamRunnable() {
        @Override
        public final void execute(Object argument) {
            String did = (String) argument;
            onLockStatus(lockRepository.getLock(did));
        }
    };
    /**
     * Posted one second later by scheduleTaskRetry and scheduleTaskCheck, so the head task's lock
     * goes through onDeviceDisconnected and tryReconnect again.
     */
    public final ParamRunnable disconnectTask = new ParamRunnable() {
        @Override
        public final void execute(Object argument) {
            String did = (String) argument;
            onDeviceDisconnected(BaseLockActivity.this, did);
        }
    };
    /**
     * The argument is the LockInfo set in connectPickedLock; this is posted after 250 ms there, or
     * at once from onDeviceFound when a scan finds the lock.
     */
    public final ParamRunnable connectTask = new ParamRunnable() {
        @Override
        public final void execute(Object argument) {
            LockInfo bleLock = (LockInfo) argument;
            printFormattedBuffered("We will connect to \"%s\" ...", bleLock.did);
            lockManager.connect(bleLock, bleConnectionListener);
        }
    };
    public final LockConnection.LockConnectionListener bleConnectionListener = new LockConnection.LockConnectionListener() {
        @Override
        public final void onDisconnected(LockInfo bleLock) {
            String did = bleLock.did;
            onDeviceDisconnected(BaseLockActivity.this, did);
        }

        @Override
        public final void onConnectFailed(LockInfo bleLock, AlfredError error) {
            String did = bleLock.did;
            printFormatted("\"%s\" connect failed!(%s)", did, error.toDescription());
            if (!tryReconnect()) {
                loadingHelper.dismissDialog();
                KdsLock lock = lockRepository.getLock(did);
                if (lock != null) {
                    showConnectError(lock, error);
                }
                clearTaskQueue();
            }
        }

        @Override
        public final void onPairingCheck(LockInfo bleLock) {
            String did = bleLock.did;
            printFormattedChunked("\"%s\" connected", did);
            connecting = false;
            reconnectCount = 0;
            KdsLock lock = lockRepository.getLock(did);
            if (lock != null) {
                if (lock.getExt().hasPassword2()) {
                    postDelayed(250L, new ConnectedAction(BaseLockActivity.this, did, 3));
                    return;
                }
                lock.setStatus(3);
                showConnected(lock);
            }
            loadingHelper.dismissDialog();
            runNextTask();
        }

        @Override
        public final void onStatusChanged(LockInfo bleLock) {
            String did = bleLock.did;
            printFormattedBuffered("\"%s\" connected on OAD omde!", did);
            connecting = false;
            reconnectCount = 0;
            disconnectingOldDevice = false;
            KdsLock lock = lockRepository.getLock(did);
            if (lock != null) {
                String deviceID = lock.getDeviceID();
                String type = lock.getType().toString();
                String model = lock.getModel();
                Logger.writeLog(tag, "Bluetooth device connected in the abnormal OAD mode.", deviceID, type, model);
                lock.setChannel(1);
                lock.setStatus(1);
                if (lock.getExt().hasPassword2()) {
                    ApiHolder.firmwareApi.queryFirmware(lock.getRequestUpdateModel(), lock.getDeviceID(),
                            lock.getExt().getSoftwareVer(), new UpdateQueryHandler(BaseLockActivity.this, lock));
                } else {
                    loadingHelper.dismissDialog();
                    oadTask.argument = lock.getDid();
                    runOnUiThread(oadTask);
                }
            }
            clearTaskQueue();
        }
    };

    /**
     * Static and given the activity explicitly. When an old device was being dropped, it is
     * reported disconnected first; then tryReconnect decides whether to scan again or to give up,
     * close the loading dialog, report the lock and clear the queue.
     */
    public static void onDeviceDisconnected(final BaseLockActivity instance, final String deviceDid) {
        instance.printFormattedBuffered("\"%s\" disconnected", deviceDid);
        if (instance.disconnectingOldDevice) {
            // Device disconnected!
            KdsLock device = instance.lockRepository.getLock(deviceDid);
            if (device != null) {
                instance.showDisconnected(device);
            }
            instance.disconnectingOldDevice = false;
        }
        if (!instance.tryReconnect()) {
            instance.loadingHelper.dismissDialog();
            KdsLock device = instance.lockRepository.getLock(deviceDid);
            if (device != null) {
                instance.showDisconnected(device);
            }
            instance.clearTaskQueue();
        }
    }

    /**
     * Starts a parameter check on the controller; the ParamInfoCallback receives this activity and
     * the did to carry on with.
     */
    public static void connectLockAsync(BaseLockActivity instance, String deviceDid) {
        instance.lockManager.checkParamInfo(new ParamInfoCallback(
                instance, deviceDid));
    }

    /**
     * addTask and addUiTask queue the runnable for the current lockId with readyDone false and no
     * cancel action, so an unreachable lock leads to connectRequestDialog in onTaskSucceeded; they
     * differ only in the uiTask flag given to BleTask.
     */
    public final void addTask(Runnable runnable) {
        showConfirm(lockId, false, null, runnable, false);
    }

    public final void addUiTask(Runnable runnable) {
        showConfirm(lockId, false, null, runnable, true);
    }

    /**
     * Wifi counts as ready only when it is enabled and connected; a missing manager or any
     * exception while reading the state shows the wifi request dialog instead of running the next
     * task.
     */
    public final void checkWifiStatus() {
        boolean wifiReady = false;
        try {
            WifiManager wifiManager = WifiUtils.getWifiManager();
            if (wifiManager != null && WifiManager.WIFI_STATE_ENABLED == wifiManager.getWifiState()) {
                wifiReady = true;
            }
        } catch (Exception ignored) {
        }
        if (wifiReady && WifiUtils.isWifiConnected()) {
            runNextTask();
        } else {
            wifiRequestDialog.show();
        }
    }

    /**
     * Connects to the lock of the head task. If the controller is busy, it disconnects and depends
     * on the resulting disconnect callback to go through tryReconnect and scan for the lock;
     * otherwise connectTask runs after 250 ms.
     */
    public final void connectPickedLock() {
        logLong("# Trying to connect to the lock ...");
        BleTask task = peekTask();
        if (task == null) {
            printLong("taskQueue peek nothing!");
            return;
        }
        logFormatted("# Pick one task {lockID: \"%s\", operation: %d}",
                task.lockId, task.operation);
        KdsLock device = lockRepository.getLock(task.lockId);
        if (device == null) {
            printLong("Invallid lock data!!");
            interruptTopTask();
            return;
        }
        // The loading dialog is only shown when the task has no action to run first.
        if (!task.runConfirm()) {
            loadingHelper.showDialog();
        }
        connecting = true;
        reconnectCount = 0;
        connectTask.argument = device.getBleLock();
        if (lockManager.isConnectBusy()) {
            logLong("# We will disconnect old device first!");
            disconnectingOldDevice = true;
            reconnectCount = -1;
            lockManager.disconnect();
        } else {
            postDelayed(250L, connectTask);
        }
    }

    /**
     * Returns false when not connecting, or when the count passes 2, and then resets all three
     * state fields. Counts 1 and 2 retry, and the third call raises it to 3 and gives up, so there
     * are at most two retries. It returns true even when a scan is already running or fails to
     * start.
     */
    public final boolean tryReconnect() {
        if (!connecting) {
            return false;
        }
        reconnectCount++;
        if (reconnectCount > 2) {
            printLongBuffered("Reconnect too much times, skip!");
            connecting = false;
            reconnectCount = 0;
            disconnectingOldDevice = false;
            return false;
        }
        printFormattedChunked("Need reconnect No.%d ...", reconnectCount);
        if (!BleScanner.getInstance().session.scanning) {
            printLongChunked("Bluetooth scanner starting ...");
            // An empty filter list reports every advertising device; onDeviceFound keeps only the
            // one whose MAC matches the head task's lock, and scanTimeoutTask ends the scan after
            // 5000 ms.
            final ArrayList<ScanFilter> filters = new ArrayList<ScanFilter>();
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            if (BleScanner.getInstance().startScan(filters, settings, scanCallback)) {
                printFormattedChunked("Bluetooth scanner will stop after %d milliseconds ...", 5000);
                postDelayed(5000, scanTimeoutTask);
            } else {
                printLongBuffered("Bluetooth scanner start failed!");
                // If the scan cannot start, a delayed disconnect is fed back through
                // onDeviceDisconnected, which calls tryReconnect again and uses up another retry.
                scheduleTaskRetry();
            }
        }
        return true;
    }

    /**
     * Skips an empty did or an empty map; deviceExt must not be null because its size is read.
     */
    public final void uploadLockInfo(String deviceDid, Map<String, Object> deviceExt) {
        if (!TextUtils.isEmpty(deviceDid) && deviceExt.size() != 0) {
            ApiHolder.deviceShareApi.postInfo(deviceDid, deviceExt, null);
        }
    }

    @Override
    public final void onNotify(Object object, String string) {
        KdsLock device = (KdsLock) object;
        // Rebind listener.
        lockManager.listener = bleConnectionListener;
        if (!TextUtils.isEmpty(device.getMasterID())) {
            // Disconnect!!!
            lockManager.disconnect();
        }
        new NotifyDialog(this, string).show();
    }

    /**
     * Does nothing without a head task; otherwise hands that task's lock to disconnectTask after
     * 1000 ms.
     */
    public final void scheduleTaskRetry() {
        BleTask task = peekTask();
        if (task == null) {
            printLong("taskQueue peek nothing!");
            return;
        }
        disconnectTask.argument = task.lockId;
        postDelayed(1000L, disconnectTask);
    }

    @Override
    public final void onError(final AlfredError error) {
        new NotifyDialog(this, error.toDescription()).show();
    }

    @Override
    public void onSuccess(String deviceID) {
        new NotifyDialog(this, AppUtils.getString(R.string.lock_admin_codes_reset_success)).show();
    }

    @Override
    public final void onDeviceFound(final BluetoothDevice device,
                                    final int rssi, final byte[] scanRecord) {
        BleTask task = peekTask();
        if (task == null) {
            printLong("taskQueue peek nothing!");
            return;
        }
        KdsLockBean bean = lockRepository.getLock(task.lockId);
        if (bean == null) {
            printLong("Invallid lock data!!");
            interruptTopTask();
            return;
        }
        if (!bean.getMac().equalsIgnoreCase(device.getAddress())) {
            return;
        }
        printFormattedChunked("We found lock \"%s\"!", task.lockId);
        if (BleScanner.getInstance().session.scanning) {
            printLongChunked("Bluetooth scanner stop!");
            mainHandler.removeCallbacks(scanTimeoutTask);
            BleScanner.getInstance().stopScan(scanCallback);
        }
        post(connectTask);
    }

    /**
     * Looks the lock up with getLockByDid, marks it channel 1 through showConnected, and continues
     * with the next task.
     */
    public final void onLockDisconnected(String deviceDid) {
        KdsLock device = lockRepository.getLockByDid(deviceDid);
        if (device != null) {
            showConnected(device);
        }
        runNextTask();
    }

    public final void scheduleTaskCheck() {
        BleTask task = peekTask();
        if (task == null) {
            printLong("taskQueue peek nothing!");
            return;
        }
        disconnectTask.argument = task.lockId;
        postDelayed(1000L, disconnectTask);
    }

    @Override
    public final void showConfirm(String lockDid, boolean readyDone, Runnable cancelTask, Runnable doTask, boolean uiTask) {
        BleTask task = new BleTask(lockDid, doTask, uiTask);
        task.done = readyDone;
        task.cancelAction = cancelTask;
        task.cancelled = false;
        ConcurrentLinkedQueue<BleTask> taskQueue = BleTaskActivity.taskQueue;
        synchronized (taskQueue) {
            logFormattedChunked("# Task queue add task %s!", taskQueue.add(task) ? "successfully" : "failded");
            if (taskQueue.isEmpty()) {
                logLongChunked("# Task queue is empty");
                return;
            }
            final BleTask first = taskQueue.peek();
            logFormattedChunked("# Pick one task {lockID: \"%s\", operation: %d}", first.lockId, first.operation);
            if (first.state == 1) {
                logLongChunked("# The top task is working, skip!");
                return;
            }
            logLongChunked("# addTask handleTask");
            postDelayed(250L, taskRunner);
        }
    }

    @Override
    public final String getID() {
        return lockId;
    }

    @Override
    public final void onTaskFailed() {
        super.onTaskFailed();
        BleTask task = peekTask();
        if (task == null) {
            printLong("taskQueue peek nothing!");
            return;
        }
        logFormatted("# Pick one task {lockID: \"%s\", operation: %d}",
                task.lockId, task.operation);
        KdsLock device = lockRepository.getLock(task.lockId);
        if (device != null) {
            showConnectError(device, AlfredError.INTERNAL_ERROR);
        }
        clearTaskQueue();
    }

    @Override
    public final void onTaskSucceeded() {
        boolean taskDone = false;
        super.onTaskSucceeded();
        logLong("# Checking bluetooth connection ...");
        BleTask task = peekTask();
        if (task == null) {
            printLong("taskQueue peek nothing!");
        } else {
            logFormatted("# Pick one task {lockID: \"%s\", operation: %d}",
                    task.lockId, task.operation);
            if (lockManager.isLockReachable(task.lockId)) {
                logFormatted("\"%s\" was connected", task.lockId);
                taskDone = true; // Run task immediately!
            } else {
                logFormatted("\"%s\" is not connected", task.lockId);
                if (task.done) {
                    connectPickedLock();
                } else {
                    connectRequestDialog.show();
                }
            }
        }
        if (taskDone) {
            runNextTask();
        }
    }

    @Override
    public final void runTask(int channel, String deviceId) {
        KdsLock device = lockRepository.getLock(deviceId);
        if (device == null) {
            printLong("Invallid lock data!!");
            interruptTopTask();
            return;
        }
        switch (channel) {
            case 0:
                if (device.getChannel() == 2) {
                    checkWifiStatus();
                    break;
                }
                // fall through
            case 1:
                startTaskCheck();
                break;
            case 2:
                checkWifiStatus();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These are assigned before super.onCreate runs; any exception is swallowed, leaving the
        // fields unset.
        try {
            lockId = getIntent().getStringExtra("LockID");
            lockManager = LockController.getInstance();
            lockRepository = DeviceManagerFacade.getInstance();
        } catch (final Exception ignored) {
        }
        super.onCreate(savedInstanceState);
        // Snackbar anchor taken from the first child of the content frame; it is null unless a
        // layout has been set by this point.
        contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        loadingHelper = new WaitingDialogHolder(this);
        connectRequestDialog = new BottomAlertDialog(this,
                AppUtils.getString(R.string.ble_connect_request_title),
                AppUtils.getString(R.string.ble_connect_request_tips), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectPickedLock();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearTaskQueue();
            }
        });
        wifiRequestDialog = new NotifyDialog(this,
                AppUtils.getString(R.string.wifi_connect_request_title),
                AppUtils.getString(R.string.wifi_connect_request_tips));
    }

    @Override
    public final void onDestroy() {
        loadingHelper.dismissDialog();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        lockManager.listener = bleConnectionListener;
        if (checking) {
            printLongBuffered("Resuming bluetooth task check process ...");
            post(() -> checkBluetoothPermissions(this));
        }
        super.onResume();
    }

    @Override
    public void onConfirmed(Object object) {
        onUpgradeSuccess((KdsLock) object);
    }

    public final void showConnectError(final KdsLock device, final AlfredError error) {
        // When connect lock error, we will disconnect the lock.
        device.setChannel(0);
        device.setStatus(1);
        String alias = device.getExt().getName();
        SharedKey key = device.getExt().getSharedKey();
        if (key != null) {
            alias = key.getAlias();
        }
        SnackbarUtils.showMessage(contentView, AppUtils.getString(R.string.ble_device_connect_err_tmpl, alias), -1);
        Bundle data = new Bundle();
        data.putString("did", device.getDid());
        data.putSerializable("error", error);
        connectErrorTask.argument = data;
        runOnUiThread(connectErrorTask);
    }

    /**
     * Sets only the channel; the status is left to the caller, for example 3 in onPairingCheck.
     */
    public final void showConnected(final KdsLock device) {
        device.setChannel(1);
        String alias = device.getExt().getName();
        SharedKey key = device.getExt().getSharedKey();
        if (key != null) {
            alias = key.getAlias();
        }
        SnackbarUtils.showMessage(contentView, AppUtils.getString(R.string.ble_device_connected_tmpl, alias), -1);
        connectedTask.argument = device.getDid();
        runOnUiThread(connectedTask);
    }

    public final void showDisconnected(final KdsLock device) {
        device.setChannel(0);
        device.setStatus(1);
        String alias = device.getExt().getName();
        SharedKey key = device.getExt().getSharedKey();
        if (key != null) {
            alias = key.getAlias();
        }
        SnackbarUtils.showMessage(contentView, AppUtils.getString(R.string.ble_device_disconnected_tmpl, alias), -1);
        disconnectedTask.argument = device.getDid();
        runOnUiThread(disconnectedTask);
    }

    public final KdsLock getCurrentLock() {
        return lockRepository.getLock(lockId);
    }

    /**
     * Empty hooks for subclasses, called on the UI thread by the ParamRunnables above; the lock
     * may be null when the repository no longer has it.
     */
    public void onLockError(final KdsLock lock, final AlfredError error) {
    }

    public void onLockReady(final KdsLock lock) {
    }

    public void onLockUpdated(final KdsLock lock) {
    }

    public void onLockStatus(final KdsLock lock) {
    }

    /**
     * Rebinds the listener, disconnects when a master ID is set, shows the success dialog, then
     * uploads the firmware and software versions under "fwversion" and "softversion".
     */
    public void onUpgradeSuccess(final KdsLock lock) {
        printFormattedChunked("Model \"%s\" lock updated successfully", lock.getExt().getModelNumber());
        HashMap<String, Object> params = new HashMap<>();
        // Rebind listener.
        lockManager.listener = bleConnectionListener;
        if (!TextUtils.isEmpty(lock.getMasterID())) {
            // Disconnect!!!
            lockManager.disconnect();
        }
        // Show upgrade information.
        new NotifyDialog(this, AppUtils.getString(R.string.ble_upgrade_success)).show();
        // Upload update state!
        params.put("fwversion", lock.getExt().getFirmwareVer());
        params.put("softversion", lock.getExt().getSoftwareVer());
        uploadLockInfo(lock.getDid(), params);
    }

    /**
     * checking stays true after this, which lets onResume post the permission check again if the
     * activity is paused midway.
     */
    public final void startTaskCheck() {
        printLongBuffered("Starting bluetooth task check process ...");
        checking = true;
        post(() -> checkBluetoothPermissions(this));
    }
}
