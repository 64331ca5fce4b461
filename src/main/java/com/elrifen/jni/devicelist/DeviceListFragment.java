package com.elrifen.jni.devicelist;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrifen.home.R;
import com.elrifen.home.model.AbstractDevice;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.DeviceType;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.QuitSharingResponse;
import com.elrifen.home.model.SharedKey;
import com.elrifen.home.widget.AlfredLinearLayoutManager;
import com.elrifen.jni.api.client.ApiClient;
import com.elrifen.jni.api.client.SharingClient;
import com.elrifen.jni.async.ChunkedLogger;
import com.elrifen.jni.async.PageLifecycle;
import com.elrifen.jni.autounlock.AutoUnlockBaseFragment;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.dialog.TransparentDialogHolder;
import com.elrifen.jni.event.DeviceCheckEvent;
import com.elrifen.jni.event.DeviceDetailsEvent;
import com.elrifen.jni.event.DeviceListRefreshedEvent;
import com.elrifen.jni.event.DeviceSettingsChangedEvent;
import com.elrifen.jni.event.DevicesChangedEvent;
import com.elrifen.jni.event.KdsLockStatusChangedEvent;
import com.elrifen.jni.event.LockStatusUpdatedEvent;
import com.elrifen.jni.eventbus.EventBus;
import com.elrifen.jni.eventbus.Subscribe;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.kdslock.BaseKdsLockFragment;
import com.elrifen.jni.setup.SetupCallback;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Device list tab. It registers on the event bus in createView and unregisters in
 * onDestroyViewSafe, so both must stay paired, or events would reach a destroyed view.
 */
public class DeviceListFragment extends AutoUnlockBaseFragment
        implements PageLifecycle, DeviceListAdapter.DeviceActionListener {
    public SetupCallback homeUi;
    public SwipeRefreshLayout refreshLayout;
    public DeviceListAdapter adapter;
    public TransparentDialogHolder progress;
    public boolean skipRefresh;
    public long lastUpdateTime;
    /**
     * Shared runnable for all delayed and immediate adapter refreshes. Because it is a single
     * instance, removeCallbacksAndMessages(null) on the main handler cancels every pending refresh
     * at once.
     */
    public final Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    /*
     * Layout
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_devices, container, false);

        progress = new TransparentDialogHolder(getActivity());
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.view_device_refresh);
        refreshLayout.setColorSchemeColors(AppUtils.getColor(R.color.afColorPrimary),
                AppUtils.getColor(R.color.afColorAccent));
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(new DeviceListRefreshListener(this));

        RecyclerView rv = (RecyclerView) v.findViewById(R.id.view_device_list);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setLayoutManager(new AlfredLinearLayoutManager(getActivity()));
        adapter = new DeviceListAdapter(getActivity(), this);
        rv.setAdapter(adapter);

        // EVbus
        EventBus.getDefault().register(this);

        return v;
    }

    @Override
    public int getIcon() {
        return R.drawable.tab_devices_img_selector;
    }

    @Override
    public int getText() {
        return R.string.devices_tab_text;
    }

    @Override
    public int getTitle() {
        return R.string.devices_title;
    }

    @Override
    public void onDestroyViewSafe() {
        // EVbus
        ChunkedLogger.mainHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /*
     * isShownToUser / resume / stop
     */

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Refresh 500 ms after the tab becomes visible, and stop it as soon as the tab is
            // hidden.
            scheduleRefresh(500);
        } else {
            cancelRefresh();
        }
    }

    @Override
    public void onResumeSafe() {
        adapter.notifyDataSetChanged();
        scheduleRefresh(500);

        // Cleared after every resume, so a skip request only affects the next onStopSafe.
        skipRefresh = false;
    }

    @Override
    public void onStopSafe() {
        // While skipRefresh is set, stopping keeps the scheduled refresh running.
        if (skipRefresh) {
            return;
        }

        cancelRefresh();
    }

    /*
     * Action
     */

    public final void refreshDeviceList(boolean updateDetail) {
        // true reloads from the server and shows progress only while visible. false only redraws
        // from the local cache.
        if (updateDetail) {
            if (isShownToUser()) {
                refreshLayout.setRefreshing(true);
                progress.showDialog();
            }
            log("## onRefreshDeviceListStart ... ##");
            // Cancels the pending periodic refresh; finishRefresh schedules the next one when the
            // reload ends.
            cancelRefresh();
            deviceManager.refreshDevices(new RefreshResultCallback(this));
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public final void quitSharedLock(final int position, final int lockid) {
        // The lock is looked up by lockid, and position is used only in the log message.
        final KdsLock lock = (KdsLock) deviceManager.getLocks().get(lockid);
        if (null == lock) {
            logWarn("Can't find legal device in position \"" + position + "\"!");
            return;
        }
        // Drops any BLE link before leaving the share, so the lock is not left connected.
        if (lock.isBleConnected()) {
            lock.bleDisconnected();
        }

        helper.showLoading();
        ApiClient.quitSharing(lock.getDeviceID(), DeviceType.DOOR_LOCK,
                new ResponseHandler() {
                    @Override
                    public void onFail(Object object) {
                        HttpFailure failure = (HttpFailure) object;
                        helper.hideLoading();
                        SnackbarUtils.showMessage(rootView, failure.message, -1);
                    }

                    @Override
                    public void onSucc(Object result) {
                        QuitSharingResponse resp = (QuitSharingResponse) result;
                        KdsLock lock = (KdsLock) deviceManager.getDevice(resp.getDeviceID(), DeviceType.DOOR_LOCK);
                        // Only detail flag 3 takes the plain-refresh path. Any other flag deletes
                        // the shared key first, and ShareLockCallback refreshes whether that
                        // delete succeeds or fails.
                        if (lock.getDetailFlag() == 3) {
                            // Sharing key has been removed already, so refresh the whole list.
                            helper.hideLoading();
                            refreshDeviceList(true);
                        } else {
                            // The sharing key still exists, so remove the key.
                            final SharedKey key = lock.getExt().getSharedKey();
                            SharingClient.deleteSharedKey(key.getKid(), key.getDid(), key.getPid(),
                                    new ShareLockCallback(DeviceListFragment.this));
                        }
                    }
                });
    }

    public final void requestLockAccess(final KdsLock lock) {
        final int detail = lock.getDetailFlag();
        // Only locks whose detail flag is 2 can be verified. A lock on any other flag is ignored,
        // with a log line only.
        if (detail != 2) {
            logInfo("Device did not get the details!");
            return;
        }

        if (deviceManager.hasWorkingLock()) {
            logInfo("One lock is working now!");
            return;
        }

        verifyLockAccess(lock, new BaseKdsLockFragment.OperationCallback() {
            @Override
            public void onSuccess() {
                new NotifyDialog(getActivity(), AppUtils.getString3(R.string.shared_key_permission_denied)).show();
            }

            @Override
            public void onFailure(HttpFailure failure) {
                // Failure code 2006 triggers a full list reload instead of an error dialog. Every
                // other code shows the server message.
                if (failure.code == 2006) {
                    refreshDeviceList(true);
                } else {
                    new NotifyDialog(getActivity(), failure.message).show();
                }
            }
        });
    }

    /*
     * Events
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvDeviceGotDetails(DeviceDetailsEvent event) {
        logFormat("EvDeviceGotDetails(\"%s\")", event.deviceId);
        adapter.notifyDataSetChanged();

        checkGeofence2(event.deviceId);

        if (isShownToUser()) {
            scheduleRefresh(500);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvDeviceSettingsChanged(DeviceSettingsChangedEvent event) {
        logFormat("onEvDeviceSettingsChanged(\"%s\")", event.deviceId);
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvKdsLockStatusChanged(KdsLockStatusChangedEvent event) {
        log("onEvKdsLockStatusChanged(\"" + event.deviceId + "\", " + event.status + ")");
        final String lockId = event.deviceId;
        final KdsLock lock = deviceManager.getLock(lockId);
        if (lock == null) {
            logWarn("Can't find legal device \"" + lockId + "\"");
            return;
        }

        final int status = event.status;
        // Duplicate statuses stop here, so no redraw happens and no LockStatusUpdatedEvent is
        // posted for them.
        if (lock.getStatus() == status) {
            logInfo("\"" + lockId + "\" was already in " + status);
            return;
        }
        lock.setStatus(status);
        // Status 2: the door lock is opened
        if (status == 2) {
            logInfo("Now the door lock is opened, we will turn off away-mode and inside lock mode!!!");
            lock.getExt().setAwayMode(false);
            lock.getExt().setInsideLock(false);
        }

        ChunkedLogger.runOnMain(notifyRunnable);

        EventBus.getDefault().post(new LockStatusUpdatedEvent(lockId, status));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvRefreshDevice(DeviceCheckEvent event) {
        logFormat("onEvRefreshDevice(deviceID: \"%s\", type: \"%s\")", event.deviceId, event.type.toString());

        // A swipe or full refresh is already running. Starting a single-device fetch now would
        // race it, so the event is dropped.
        if (refreshLayout.isRefreshing()) {
            logInfo("List refreshing, skip!");
            return;
        }

        final AbstractDevice dev = deviceManager.getDevice(event.deviceId, event.type);
        if (dev == null) {
            logWarn("Can't find the special device \"" + event.deviceId + "\" in local cache!");
            return;
        }

        dev.fetchDetails();
        adapter.notifyDataSetChanged();

        cancelRefresh();
    }

    /**
     * Sticky, so a change posted before this fragment registered is still delivered on
     * registration. It is removed once handled, so it is not replayed on the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvRefreshDevices(DevicesChangedEvent event) {
        logFormat("onEvRefreshDevices(%s)", event.updateDetail);

        if (refreshLayout.isRefreshing()) {
            logInfo("List refreshing, skip!");
            return;
        }
        refreshDeviceList(event.updateDetail);

        // Remove the sticky event once it has been handled.
        final DevicesChangedEvent current = EventBus.getDefault().getStickyEvent(DevicesChangedEvent.class);
        if (null != current) {
            EventBus.getDefault().removeStickyEvent(current);
        }
    }

    /**
     * Shared end of every reload, success or failure. It clears both spinners, restarts the
     * periodic refresh only while visible, and announces completion.
     */
    public static void finishRefresh(DeviceListFragment fragment) {
        fragment.log("## onRefreshDeviceListEnd ##");
        fragment.adapter.notifyDataSetChanged();

        fragment.refreshLayout.setRefreshing(false);
        fragment.progress.dismissDialog();

        if (fragment.isShownToUser()) {
            fragment.scheduleRefresh(500);
        }

        EventBus.getDefault().post(new DeviceListRefreshedEvent());
    }

    /*
     * Override DeviceActionListener
     */
    @Override
    public void onOperateResult(String did, int result) {
        final KdsLock lock = deviceManager.getLock(did);
        if (null == lock) {
            logWarnFormat("Can't find legal device \"%s\"", did);
            return;
        }
        lock.setStatus(result);

        // Keep the last progress visible for at least 1.5s before refreshing again.
        final long nextTime = 1500L - (SystemClock.elapsedRealtime() - lastUpdateTime);
        if (nextTime > 0) {
            ChunkedLogger.runDelayedOnMain(nextTime, notifyRunnable);
        } else {
            ChunkedLogger.runOnMain(notifyRunnable);
        }
    }

    @Override
    public void onProgress(int progress, String did) {
        final KdsLock lock = deviceManager.getLock(did);
        if (null == lock) {
            logWarn("Can't find legal device \"" + did + "\"");
            return;
        }

        lock.recLastOperation();
        lock.setStatus(progress);
        ChunkedLogger.runOnMain(notifyRunnable);
        // Stamped after posting the redraw. onOperateResult measures its 1.5s hold from this time,
        // so a result that comes without any earlier progress call uses lastUpdateTime from the
        // last operation, or 0.
        lastUpdateTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onLockFailed(KdsLock lock, AlfredError error) {
        log("# onLockConnectFailed \"" + lock.getDid() + "\"");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLockChanged(KdsLock lock) {
        log("# onLockConnected \"" + lock.getDid() + "\"");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLockUpdated(KdsLock lock) {
        log("# onLockConnectedUpdateMode \"" + lock.getDid() + "\"");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLockRefreshed(KdsLock lock) {
        log("# onLockDisconnected \"" + lock.getDid() + "\"");
        adapter.notifyDataSetChanged();
        if (lock.getExt().isInitialAdminCodes()) {
            SnackbarUtils.showShort(rootView, R.string.lock_admin_codes_reset_warning);
        }
    }

    /*
     * Life-circle
     */
    @Override
    public void onAttach(Context activity) {
        // The host activity has to implement SetupCallback. It is checked before super.onAttach,
        // so a wrong host fails right away.
        if (!(activity instanceof SetupCallback)) {
            throw new ClassCastException(activity.toString() + " must implement IHomePageUI");
        }
        homeUi = (SetupCallback) activity;
        super.onAttach(activity);
    }
}
