/*
 * Shows the user's own locks, shared locks and gateways in a pull-to-refresh list, and turns list
 * actions into new screens, cloud calls and lock commands. A lock or unlock request first passes
 * operateLockAt's checks. It then goes either straight to the connected lock through UnlockTask or
 * LockTask, or through the lock's master device through UnlockViaMasterTask or LockViaMasterTask.
 * Each task marks an in-progress status, and its result callback sets the final one. Those helpers
 * reach back into this fragment's package-private fields, chiefly lastOperationTime,
 * refreshRunnable and loadingDialog. EventBus handlers keep the list in step with device details
 * and status pushes between initView's registration and onDestroying's unregistration.
 */
package com.elrifen.home.ui.device;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrifen.home.R;
import com.elrifen.home.event.BindingResultEvent;
import com.elrifen.home.event.DeviceDetailsEvent;
import com.elrifen.home.event.DevicesRefreshedEvent;
import com.elrifen.home.event.EvKdsLockStatusChanged;
import com.elrifen.home.event.KdsLockStatusEvent;
import com.elrifen.home.event.RefreshDeviceEvent;
import com.elrifen.home.base.Callback;
import com.elrifen.home.base.ResultCallback2;
import com.elrifen.home.base.TabPage;
import com.elrifen.home.base.TaskCallback;
import com.elrifen.home.business.device.DeviceManager;
import com.elrifen.home.business.log.DeviceLog;
import com.elrifen.home.core.net.CloudApi;
import com.elrifen.home.core.net.callback.AlfredResponse;
import com.elrifen.home.core.net.callback.NetCallback;
import com.elrifen.home.model.AbstractDevice;
import com.elrifen.home.model.AccessResult;
import com.elrifen.home.model.DeviceBean;
import com.elrifen.home.model.DeviceType;
import com.elrifen.home.model.Gateway;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.ui.add.AddDeviceActivity;
import com.elrifen.home.ui.autounlock.BaseAutoUnlockFragment;
import com.elrifen.home.ui.family.FamilyMemberToShareActivity;
import com.elrifen.home.ui.gateway.GatewaySettingsActivity;
import com.elrifen.home.ui.kdslock.KdsLockMainActivity;
import com.elrifen.home.ui.kdslock.KdsLockRecordsActivity;
import com.elrifen.home.ui.kdslock.KdsLockSettingsActivity;
import com.elrifen.home.util.LogUtil;
import com.elrifen.home.util.SnackbarUtil;
import com.elrifen.home.widget.LoadingDialog;
import com.elrifen.home.widget.MessageDialog;
import com.elrifen.home.widget.ProgressDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DevicesFragment extends BaseAutoUnlockFragment
implements TabPage, DeviceAdapter.OnDeviceActionListener {
    /**
     * Set just before onLockItemClick opens the lock's main screen, so that onStopping leaves the
     * refresh scheduler running; onResuming clears it again.
     */
    private boolean skipRefresh;
    private SwipeRefreshLayout refreshLayout;
    private ProgressDialog progressDialog;
    private DeviceAdapter deviceAdapter;
    /**
     * Elapsed-realtime stamp that each task's execute writes when it marks a lock busy. The result
     * callbacks measure from it so that the redraw showing the final status is posted no earlier
     * than 1500 ms after this stamp.
     */
    long lastOperationTime;

    /**
     * Direct-command tasks. sendLockCommand fills in their args before handing one of them to
     * runOnLock. They are created in field initialisers, so they exist before the constructor body
     * builds the via-master tasks.
     */
    private TaskCallback<String> unlockCallback = new UnlockTask(this);

    private TaskCallback<String> lockCallback = new LockTask(this);

    /**
     * Runs the checks shared by lock and unlock requests, then picks a route. With isLock true,
     * the index is read from the shared-lock list, and a connected lock first needs cloud
     * permission via requestGuestLockAccess. Otherwise the index is read from the own-lock list,
     * and a connected lock gets a Host command at once. A lock not connected over BLE is only
     * connected here; pendingStatusCallback then sets its status to 10.
     */
    private void operateLockAt(int lockIndex, boolean isLock) {
        KdsLock lock = isLock
                ? messageManager.getSharedLocks()
                .get(lockIndex)
                : messageManager.getLocks()
                .get(lockIndex);

        if (lock == null) {
            new StringBuilder("Illegal lockIndex ").append(lockIndex).append("!");
            return;
        }

        // Only locks whose detail flag is 2 can be operated; any other value returns without
        // feedback.
        if (lock.getDetailFlag() != 2) {
            return;
        }

        if (messageManager.isBusy()) {
            return;
        }

        // Requests within 6000 ms of the lock's previous operation are dropped, a wider window
        // than the 2000 ms used before opening its screens. For example, a request 4200 ms after
        // the last operation is ignored.
        long interval = lock.sinceLastOperation();
        if (interval < 6000L) {
            new StringBuilder("Just ").append(interval).append(" milliseconds since the last operate, skip!");
            return;
        }

        // In channel 2 an unlock goes through the master device and returns here, while a lock
        // request on that channel falls through to the BLE path below.
        if (lock.getChannel() == 2) {
            LogUtil.format("Device \"%s\" is in Wi-Fi channel", lock.getDeviceID());
            if (!isLock) {
                sendLockCommandViaMaster("Host", lock);
                return;
            }
        }

        if (lock.isBleConnected()) {
            if (isLock) {
                requestGuestLockAccess(lock.getDid(), lock.getStatus());
            } else {
                sendLockCommand("Host", lock);
            }
        } else {
            // The callback reads its target from param, so the DID must be set before connectLock
            // can call back.
            pendingStatusCallback.param = lock.getDid();
            connectLock(lock.getDid(), pendingStatusCallback);
        }
    }

    /**
     * Builds the argument array read by both result callbacks: DID, sender, past-tense operation,
     * device ID, type and model. A lock with status 2 gets the lock task; any other status gets
     * unlock. For example, status 3 logs "Host trying to unlock." and, on success, "Host unlocked
     * successfully."
     */
    private void sendLockCommand(String sender, KdsLock lock) {
        String operation = lock.getStatus() == 2 ? "lock" : "unlock";
        DeviceLog.log(TAG, String.format("%s trying to %s.", sender, operation),
                lock.getDeviceID(), lock.getType().toString(), lock.getModel());

        // Both tasks receive the same values, so whichever one runOnLock runs sees this lock and
        // not an earlier request's.
        unlockCallback.args = new String[]{lock.getDid(),
                sender,
                operation + "ed",
                lock.getDeviceID(),
                lock.getType().toString(),
                lock.getModel()};
        lockCallback.args = new String[]{lock.getDid(),
                sender,
                operation + "ed",
                lock.getDeviceID(),
                lock.getType().toString(),
                lock.getModel()};
        runOnLock(lock.getDid(),
                lock.getStatus() == 2 ? lockCallback : unlockCallback);
    }

    /**
     * Works like sendLockCommand, but the command goes through the lock's master device, whose ID
     * is appended as the seventh argument. Without a master the method returns and nothing is
     * shown.
     */
    private void sendLockCommandViaMaster(String sender, KdsLock lock) {
        DeviceBean master = lock.getMaster();
        if (master == null) {
            return;
        }

        String operation = lock.getStatus() == 2 ? "lock" : "unlock";
        DeviceLog.log(TAG, String.format("%s trying to %s through %s",
                sender, operation, master.getDeviceID()), lock.getDeviceID(),
                lock.getType().toString(), lock.getModel());
        unlockViaMasterCallback.args = new String[]{lock.getDid(),
                sender,
                operation + "ed",
                lock.getDeviceID(),
                lock.getType().toString(),
                lock.getModel(),
                master.getDeviceID()};
        lockViaMasterCallback.args = new String[]{lock.getDid(),
                sender,
                operation + "ed",
                lock.getDeviceID(),
                lock.getType().toString(),
                lock.getModel(),
                master.getDeviceID()};

        // The periodic refresh is stopped while the command runs; both via-master result callbacks
        // schedule it again with 6000.
        shutdownScheduler();

        TaskCallback<String> callback = lock.getStatus() == 2
                ? lockViaMasterCallback
                : unlockViaMasterCallback;
        runTask(callback, 0L);
    }

    LoadingDialog loadingDialog;

    /**
     * Asks the cloud whether this account may use the shared lock before sending anything over
     * BLE. The method code is 2 when the lock's status is 2 and 1 otherwise, matching the
     * lock-or-unlock choice in sendLockCommand. A network failure disconnects the lock, refetches
     * the list and shows the server's message.
     */
    private void requestGuestLockAccess(String lockID, int status) {
        loadingDialog.show();
        int methodCode = status != 2 ? 1 : 2;
        CloudApi.lockApi.requestAccess(lockID, methodCode, new NetCallback() {
            @Override
            public void onFail(Object response) {
                AlfredResponse data = (AlfredResponse) response;
                loadingDialog.dismiss();
                smartLockManager.disconnect();
                refreshDevices(true);
                new MessageDialog(getActivity(), data.msg).show();
            }

            @Override
            public void onSucc(Object response) {
                AccessResult data = (AccessResult) response;
                loadingDialog.dismiss();
                // Both conditions must hold. The lock is then looked up again by the DID the
                // server returns and commanded as Guest; a refusal or expired grant disconnects
                // and shows the permission message.
                if (data.isAccessible() && !data.isExpire()) {
                    KdsLock lock = messageManager.findSharedLock(data.getDid());
                    sendLockCommand("Guest", lock);
                } else {
                    smartLockManager.disconnect();
                    new MessageDialog(getActivity(),
                            LogUtil.getString(R.string.shared_key_permission_denied)).show();
                }
            }
        });
    }

    /**
     * Refetches every device through messageManager. Either outcome redraws the list, hides both
     * spinners, reschedules the 500 ms refresh only while the tab is visible and posts
     * DevicesRefreshedEvent. A failure also shows the error text in a snackbar.
     */
    private void refreshDeviceList() {
        // The scheduler is stopped first, and the callbacks restart it only when isShowingToUser
        // is true, so a hidden tab is left without scheduled refreshes after a fetch.
        shutdownScheduler();
        messageManager.fetchDevices(new ResultCallback2() {
            @Override
            public void onFail(Object result) {
                String errorMessage = (String) result;
                LogUtil.format("## onRefreshDeviceListStart failed! (%s)", errorMessage);
                deviceAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                progressDialog.dismiss();
                if (isShowingToUser()) {
                    scheduleRefresh(500);
                }

                EventBus.getDefault().post(new DevicesRefreshedEvent());

                SnackbarUtil.showMessage(layout, errorMessage, 0);
            }

            @Override
            public void onSucc(Object result) {
                deviceAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                progressDialog.dismiss();
                if (isShowingToUser()) {
                    scheduleRefresh(500);
                }

                EventBus.getDefault().post(new DevicesRefreshedEvent());
            }
        });
    }

    /**
     * With fetchDetails true the list is refetched, and the spinners are shown only when the tab
     * is visible; with false the cached data is just redrawn.
     */
    final void refreshDevices(boolean fetchDetails) {
        if (fetchDetails) {
            if (isShowingToUser()) {
                refreshLayout.setRefreshing(true);
                progressDialog.show();
            }

            refreshDeviceList();
        } else {
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getTitle() {
        return R.string.devices_title;
    }

    @Override
    public int getText() {
        return R.string.devices_tab_text;
    }

    @Override
    public int getIcon() {
        return R.drawable.tab_devices_img_selector;
    }

    private TaskCallback<String> unlockViaMasterCallback;

    private TaskCallback<String> lockViaMasterCallback;

    /**
     * Shared by every connect request from operateLockAt. param holds only the latest DID, so only
     * that lock gets status 10.
     */
    private Callback<String> pendingStatusCallback;

    /**
     * Builds the via-master tasks and the connect callback. The callback calls setStatus on
     * whatever findLock returns for param, so that DID must still be in messageManager's lock list
     * when the connection reports back.
     */
    public DevicesFragment() {
        unlockViaMasterCallback = new UnlockViaMasterTask(this);
        lockViaMasterCallback = new LockViaMasterTask(this);
        pendingStatusCallback = new Callback<String>() {
            @Override
            public void call(String param) {
                messageManager
                        .findLock(param)
                        .setStatus(10);

                deviceAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Redraws the list. Tasks and result callbacks post it through postTask, with or without a
     * delay, instead of calling the adapter directly.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            deviceAdapter.notifyDataSetChanged();
        }
    };

    DeviceManager deviceManager;

    /**
     * Builds the view, the dialogs and the adapter. The callbacks and event handlers below
     * dereference these fields, so they rely on this method having run.
     */
    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_devices, container, false);
        deviceManager = DeviceManager.getInstance();
        loadingDialog = new LoadingDialog(getActivity());
        progressDialog = new ProgressDialog(getActivity());

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.view_device_refresh);
        refreshLayout.setColorSchemeColors(LogUtil.getColor(R.color.afColorPrimary),
                LogUtil.getColor(R.color.afColorAccent));
        refreshLayout.setSize(0);
        // A pull also shows the progress dialog; refreshDeviceList hides both the dialog and the
        // pull spinner when the fetch returns.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                progressDialog.show();
                refreshDeviceList();
            }
        });

        RecyclerView deviceList = (RecyclerView) view.findViewById(R.id.view_device_list);
        deviceList.setItemAnimator(new DefaultItemAnimator());
        deviceList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // This fragment is the adapter's action listener, so list taps arrive in the click and
        // request methods below.
        deviceAdapter = new DeviceAdapter(getActivity(), this);
        deviceList.setAdapter(deviceAdapter);

        return view;
    }

    @Override
    public final void initView() {
        // Registers the @Subscribe handlers. onDestroying unregisters, and the two calls must stay
        // paired, or the bus keeps delivering events to a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onLockConnected(KdsLock lock) {
        new StringBuilder("# onLockConnected \"").append(lock.getDid()).append("\"");
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onLockConnectFailed(KdsLock lock) {
        new StringBuilder("# onLockConnectFailed \"").append(lock.getDid()).append("\"");
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onLockDisconnected(KdsLock lock) {
        new StringBuilder("# onLockDisconnected \"").append(lock.getDid()).append("\"");
        deviceAdapter.notifyDataSetChanged();
        // After a disconnect, a lock that still holds its initial admin codes raises a warning
        // snackbar.
        if (lock.isInitialAdminCodes()) {
            SnackbarUtil.showWarning(layout, R.string.lock_admin_codes_reset_warning);
        }
    }

    @Override
    public final void onLockConnectedOAD(KdsLock lock) {
        new StringBuilder("# onLockConnectedOAD \"").append(lock.getDid()).append("\"");
        deviceAdapter.notifyDataSetChanged();
    }


    /**
     * Opens the main screen for an own lock. Besides the detail-flag check, it skips locks where
     * isWorking is true and taps within 2000 ms of the last operation. skipRefresh is set first so
     * that leaving for that screen doesn't stop the scheduler.
     */
    @Override
    public final void onLockItemClick(int position, int lockIndex) {
        KdsLock lock = messageManager.getLocks().get(lockIndex);
        if (lock == null) {
            new StringBuilder("Can't find legal device in position \"").append(position).append("\"!");
            return;
        }

        if (lock.getDetailFlag() != 2) {
            return;
        }

        if (lock.isWorking()) {
            return;
        }

        long interval = lock.sinceLastOperation();
        if (interval < 2000L) {
            new StringBuilder("Just ").append(interval).append(" milliseconds since the last operate, skip!");
            return;
        }

        skipRefresh = true;
        Intent intent = new Intent(getActivity(), KdsLockMainActivity.class);
        intent.putExtra("LockID", lock.getDid());
        intent.putExtra("IsShared", false);
        startActivity(intent);
    }

    /**
     * Opens the records screen under the same guards as onLockItemClick, except that isWorking is
     * not checked.
     */
    @Override
    public final void onLockRecordsClick(int position, int lockIndex) {
        KdsLock lock = messageManager.getLocks().get(lockIndex);
        if (lock == null) {
            new StringBuilder("Can't find legal device in position \"").append(position).append("\"!");
            return;
        }

        if (lock.getDetailFlag() != 2) {
            return;
        }

        long interval = lock.sinceLastOperation();
        if (interval < 2000L) {
            new StringBuilder("Just ").append(interval).append(" milliseconds since the last operate, skip!");
            return;
        }

        Intent intent = new Intent(getActivity(), KdsLockRecordsActivity.class);
        intent.putExtra("LockID", lock.getDid());
        startActivity(intent);
    }

    @Override
    public final void onAddDeviceClick() {
        startActivity(new Intent(getActivity(), AddDeviceActivity.class));
    }

    /**
     * Opens family sharing for an own lock under the same guards as the records screen.
     */
    @Override
    public final void onFamilyShareClick(int position, int lockIndex) {
        KdsLock lock = messageManager.getLocks().get(lockIndex);
        if (lock == null) {
            new StringBuilder("Can't find legal device in position \"").append(position).append("\"!");
            return;
        }

        if (lock.getDetailFlag() != 2) {
            return;
        }

        long interval = lock.sinceLastOperation();
        if (interval < 2000L) {
            new StringBuilder("Just ").append(interval).append(" milliseconds since the last operate, skip!");
            return;
        }

        Intent intent = new Intent(getActivity(), FamilyMemberToShareActivity.class);
        intent.putExtra("LockID", lock.getDid());
        startActivity(intent);
    }

    /**
     * Opens lock settings under the same guards as the records screen.
     */
    @Override
    public final void onLockSettingsClick(int position, int lockIndex) {
        KdsLock lock = messageManager.getLocks().get(lockIndex);
        if (lock == null) {
            new StringBuilder("Can't find legal device in position \"").append(position).append("\"!");
            return;
        }

        if (lock.getDetailFlag() != 2) {
            return;
        }

        long interval = lock.sinceLastOperation();
        if (interval < 2000L) {
            new StringBuilder("Just ").append(interval).append(" milliseconds since the last operate, skip!");
            return;
        }

        Intent intent = new Intent(getActivity(), KdsLockSettingsActivity.class);
        intent.putExtra("LockID", lock.getDid());
        startActivity(intent);
    }

    /**
     * Counterpart of onLockItemClick for shared locks: the index is read from the shared list,
     * IsShared is true and skipRefresh is left unchanged.
     */
    @Override
    public final void onSharedLockClick(int position, int lockIndex) {
        KdsLock lock = messageManager.getSharedLocks().get(lockIndex);
        if (lock == null) {
            new StringBuilder("Can't find legal device in position \"").append(position).append("\"!");
            return;
        }

        if (lock.getDetailFlag() != 2) {
            return;
        }

        if (lock.isWorking()) {
            return;
        }

        long interval = lock.sinceLastOperation();
        if (interval < 2000L) {
            new StringBuilder("Just ").append(interval).append(" milliseconds since the last operate, skip!");
            return;
        }

        Intent intent = new Intent(getActivity(), KdsLockMainActivity.class);
        intent.putExtra("LockID", lock.getDid());
        intent.putExtra("IsShared", true);
        startActivity(intent);
    }

    /**
     * Leaves a shared lock. Any BLE link to it is dropped first, then the cloud call runs behind
     * the loading dialog, which QuitSharingCallback or QuitSharingResultCallback dismisses. No
     * detail-flag or interval check applies here.
     */
    @Override
    public final void onLockResetClick(int position, int lockIndex) {
        KdsLock lock = messageManager.getSharedLocks().get(lockIndex);
        if (lock == null) {
            new StringBuilder("Can't find legal device in position \"").append(position).append("\"!");
            return;
        }

        if (lock.isBleConnected()) {
            lock.bleDisconnected();
        }

        loadingDialog.show();
        CloudApi.deviceApi.quitSharing(lock.getDeviceID(), DeviceType.DOOR_LOCK, new QuitSharingCallback(this));
    }

    /**
     * A gateway opens its settings screen by device ID once its detail flag is 2.
     */
    @Override
    public final void onGatewayClick(int position, int gatewayIndex) {
        Gateway gateway = messageManager.getGateways().get(gatewayIndex);
        if (gateway == null) {
            new StringBuilder("Can't find legal device in position \"").append(position).append("\"!");
            return;
        }

        if (gateway.getDetailFlag() != 2) {
            return;
        }

        Intent intent = new Intent(getActivity(), GatewaySettingsActivity.class);
        intent.putExtra("GatewayID", gateway.getDeviceID());
        startActivity(intent);
    }

    /**
     * Stops scheduled refreshes when the fragment stops, except while the main lock screen opened
     * by onLockItemClick is in front.
     */
    @Override
    public final void onStopping() {
        if (skipRefresh) {
            return;
        }

        shutdownScheduler();
    }

    /**
     * Redraws from cache, restarts the refresh with 500 and clears skipRefresh, so only the stop
     * caused by that one screen visit is skipped.
     */
    @Override
    public final void onResuming() {
        deviceAdapter.notifyDataSetChanged();
        scheduleRefresh(500);
        skipRefresh = false;
    }

    /**
     * Pairs with initView: pending tasks are cancelled before the bus subscription ends.
     */
    @Override
    public final void onDestroying() {
        cancelPendingTasks();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. A device that received its details gets its row redrawn and a
     * geofence check, and the 500 ms refresh restarts if the tab is visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvDeviceGotDetails(DeviceDetailsEvent event) {
        new StringBuilder("onEvDeviceGotDetails(").append(event.deviceID).append(")");
        deviceAdapter.notifyDataSetChanged();
        checkGeofence(event.deviceID);

        if (isShowingToUser()) {
            scheduleRefresh(500);
        }
    }

    /**
     * Applies a pushed status to a cached own lock. An unknown DID or an unchanged status returns
     * early, so EvKdsLockStatusChanged is re-posted only on a real change. For example, status 2
     * arriving for a lock already at 2 is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvKdsLockStatusChanged(KdsLockStatusEvent event) {
        new StringBuilder("onEvKdsLockStatusChanged(\"").append(event.did).append("\", ").append(event.status).append(")");
        KdsLock lock = messageManager.findLock(event.did);
        if (lock == null) {
            new StringBuilder("Can't find legal device \"").append(event.did).append("\"");
            return;
        }

        if (lock.getStatus() == event.status) {
            new StringBuilder("\"").append(event.did).append("\" was already in ").append(event.status);
            return;
        }

        lock.setStatus(event.status);

        postTask(refreshRunnable, 0L);

        EventBus.getDefault().post(new EvKdsLockStatusChanged(event.did, event.status));
    }

    /**
     * Ignored while a pull refresh runs. The device is looked up among own devices first, then
     * shared ones; its details are refetched, the list is redrawn and the scheduler is stopped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvRefreshDevice(RefreshDeviceEvent event) {
        LogUtil.format("onEvRefreshDevice(deviceID: \"%s\", type: \"%s\")", event.deviceID, event.type.toString());
        if (refreshLayout.isRefreshing()) {
            return;
        }

        AbstractDevice device = messageManager.findDevice(event.type, event.deviceID);
        if (device == null) {
            device = messageManager.findSharedDevice(event.type, event.deviceID);
        }

        if (device == null) {
            new StringBuilder("Can't find the special device \"").append(event.deviceID).append("\" in local cache!");
            return;
        }

        device.fetchDetails();
        deviceAdapter.notifyDataSetChanged();
        shutdownScheduler();
    }

    /**
     * Binding results are also ignored during a pull refresh; event.refresh chooses between a full
     * refetch and a redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvRefreshDevices(BindingResultEvent event) {
        new StringBuilder("onEvRefreshDevices(" + event.refresh + ")");
        if (refreshLayout.isRefreshing()) {
            return;
        }

        refreshDevices(event.refresh);
    }

    /**
     * The adapter position is used directly as the index into the own-lock list.
     */
    @Override
    public final void onUnlockRequested(int position) {
        operateLockAt(position, false);
    }

    /**
     * With isLock true, the position indexes the shared-lock list in operateLockAt.
     */
    @Override
    public final void onLockRequested(int position) {
        operateLockAt(position, true);
    }

    /**
     * Tab visibility drives the scheduler: showing the tab restarts the refresh with 500, and
     * hiding it stops the refresh.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            scheduleRefresh(500);
        } else {
            shutdownScheduler();
        }
    }
}
