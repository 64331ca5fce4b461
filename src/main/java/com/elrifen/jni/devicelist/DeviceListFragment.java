/*
 * Shows the device list tab and keeps it current. A RecyclerView adapter draws the cached devices,
 * while pull-to-refresh, event-bus events and lock callbacks either redraw it or start a full
 * refresh through deviceManager. A full refresh stops status polling and registers a
 * RefreshResultCallback. finishRefresh later hides the spinner and dialog, restarts polling when
 * the tab is shown and posts DeviceListRefreshedEvent. Lock progress and results update the cached
 * KdsLock status and post the shared notifyRunnable to redraw on the main thread. Event-bus
 * registration is tied to the view: it is made in createView and dropped in onDestroyViewSafe.
 */
package com.elrifen.jni.devicelist;

import android.content.Context;
import android.content.Intent;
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
import com.elrifen.jni.async.ChunkedLogger;
import com.elrifen.jni.async.PageLifecycle;
import com.elrifen.jni.autounlock.AutoUnlockBaseFragment;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.dialog.TransparentDialogHolder;
import com.elrifen.jni.event.DeviceCheckEvent;
import com.elrifen.jni.event.DeviceDetailsEvent;
import com.elrifen.jni.event.DeviceListRefreshedEvent;
import com.elrifen.jni.event.DeviceSettingsChangedEvent;
import com.elrifen.jni.event.DevicesChangedEvent;
import com.elrifen.jni.event.KdsLockStatusChangedEvent;
import com.elrifen.jni.event.LockStatusUpdatedEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.kdslock.BaseKdsLockFragment;
import com.elrifen.jni.setup.SetupCallback;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;

import org.greenrobot.eventbus.ThreadMode;

public class DeviceListFragment extends AutoUnlockBaseFragment
        implements PageLifecycle, DeviceListAdapter.DeviceActionListener {
    /**
     * Host activity, set in onAttach; attaching to an activity that is not a SetupCallback throws
     * before super.onAttach runs.
     */
    public SetupCallback homeUi;
    public SwipeRefreshLayout refreshLayout;
    public DeviceListAdapter adapter;
    public TransparentDialogHolder progress;
    /**
     * Set by openLockScreen when isShared is given, so the next onStopSafe leaves status polling
     * running; onResumeSafe clears it again.
     */
    public boolean skipRefresh;
    /**
     * SystemClock.elapsedRealtime of the latest onProgress call, read by onOperateResult to hold
     * the last progress on screen; stays 0 until the first progress arrives.
     */
    public long lastUpdateTime;
    /**
     * One shared redraw task, posted to the main thread by the status and progress handlers and,
     * possibly with a delay, by onOperateResult.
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

    /**
     * Clears every pending callback and message on ChunkedLogger.mainHandler, then leaves the
     * event bus, so neither a queued redraw on that handler nor a later event touches the adapter
     * after the view is gone.
     */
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
            startQueryStatus(500);
        } else {
            stopQueryStatus();
        }
    }

    @Override
    public void onResumeSafe() {
        // Redraws first so the list reflects the current cache, then restarts polling and clears
        // skipRefresh for the next stop.
        adapter.notifyDataSetChanged();
        startQueryStatus(500);

        skipRefresh = false;
    }

    @Override
    public void onStopSafe() {
        // When a lock screen was opened with isShared, polling keeps running behind it; for
        // example, openLockScreen(lock, screen, false, true) sets skipRefresh, so this stop
        // returns early.
        if (skipRefresh) {
            return;
        }

        stopQueryStatus();
    }

    /*
     * Action
     */

    public final void refreshDeviceList(boolean updateDetail) {
        // A full refresh shows the pull spinner and dialog only when the tab is visible, stops
        // polling and hands a RefreshResultCallback to deviceManager, whose finishRefresh undoes
        // all three; false only redraws from the cache.
        if (updateDetail) {
            if (isShownToUser()) {
                refreshLayout.setRefreshing(true);
                progress.showDialog();
            }
            logChunks("## onRefreshDeviceListStart ... ##");
            stopQueryStatus();
            deviceManager.registerListener(new RefreshResultCallback(this));
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public final void quitSharedLock(final int position, final int lockid) {
        // Looks the lock up by lockid in the wifi-lock collection; position is only used in the
        // log message.
        final KdsLock lock = (KdsLock) deviceManager.getWifiLocks().get(lockid);
        if (null == lock) {
            logChunkSeq("Can't find legal device in position \"" + position + "\"!");
            return;
        }
        // Drops an open BLE link before asking the server to unbind the shared lock.
        if (lock.isBleConnected()) {
            lock.bleDisconnected();
        }

        // waitingDialog is dismissed on every outcome: onFail, the plain-refresh branch, or
        // ShareLockCallback after the key delete.
        waitingDialog.show();
        ApiHolder.accountApi.autoUnbind(lock.getDeviceID(), DeviceType.DOOR_LOCK,
                new ResponseHandler<QuitSharingResponse>() {
                    @Override
                    public void onFail(HttpFailure failure) {
                        waitingDialog.dismiss();
                        SnackbarUtils.showMessage(rootView, failure.message, -1);
                    }

                    @Override
                    public void onSucc(QuitSharingResponse resp) {
                        // Looks the lock up again by the response's device ID instead of reusing
                        // the one captured above.
                        KdsLock lock = (KdsLock) deviceManager.getDevice(resp.getDeviceID(), DeviceType.DOOR_LOCK);
                        // Only detail flag 3, or a lock no longer cached, takes the plain-refresh
                        // path. Any other flag deletes the shared key first, and ShareLockCallback
                        // refreshes whether that delete succeeds or fails.
                        if (lock == null || lock.getDetailFlag() == 3) {
                            // Sharing key has been removed already, so refresh the whole list.
                            waitingDialog.dismiss();
                            refreshDeviceList(true);
                        } else {
                            // The sharing key still exists, so remove the key.
                            final SharedKey key = lock.getExt().getSharedKey();
                            ApiHolder.deviceShareApi.deleteShare(key.getKid(), key.getDid(), key.getPid(),
                                    new ShareLockCallback(DeviceListFragment.this));
                        }
                    }
                });
    }

    /**
     * Opens a lock screen with the lock's did as "LockID", only once the lock's details are loaded
     * and 2 s after its last operation. isShared, when given, is passed as "IsShared" and keeps
     * the periodic refresh running while the lock's main screen covers this tab.
     */
    public final void openLockScreen(final KdsLock lock, final Class<?> screen, final boolean skipWorking,
                                     final Boolean isShared) {
        if (lock.getDetailFlag() != 2) {
            return;
        }
        if (skipWorking && lock.isWorking()) {
            return;
        }
        // Example: an operation 1500 ms ago gives interval 1500, below 2000, so nothing opens; at
        // 2500 ms the screen opens.
        final long interval = lock.sinceLastOperation();
        if (interval < 2000L) {
            logChunkList("Just " + interval + " milliseconds since the last operate, skip!");
            return;
        }
        final Intent intent = new Intent(getActivity(), screen);
        intent.putExtra("LockID", lock.getDid());
        if (isShared != null) {
            skipRefresh = true;
            intent.putExtra("IsShared", isShared.booleanValue());
        }
        startActivity(intent);
    }

    public final void requestLockAccess(final KdsLock lock) {
        final int detail = lock.getDetailFlag();
        if (detail != 2) {
            logChunkList("Device did not get the details!");
            return;
        }

        // Only one lock operation may run across all devices; a second request is dropped with a
        // log line.
        if (deviceManager.hasWorkingLock()) {
            logChunkList("One lock is working now!");
            return;
        }

        operateLock(lock, new BaseKdsLockFragment.OperationCallback() {
            @Override
            public void onSuccess() {
                // Even a successful operation ends in the shared-key permission-denied notice.
                new NotifyDialog(getActivity(), AppUtils.getString(R.string.shared_key_permission_denied)).show();
            }

            @Override
            public void onFailure(HttpFailure failure) {
                // Failure code 2006 triggers a full list refresh instead of a dialog; every other
                // code shows the server message.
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
        logFormatChunks("EvDeviceGotDetails(\"%s\")", event.deviceId);
        // Redraws, runs checkGeofence2 for that device, then restarts polling only if the tab is
        // visible, so a hidden tab keeps polling stopped.
        adapter.notifyDataSetChanged();

        checkGeofence2(event.deviceId);

        if (isShownToUser()) {
            startQueryStatus(500);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvDeviceSettingsChanged(DeviceSettingsChangedEvent event) {
        logFormatChunks("onEvDeviceSettingsChanged(\"%s\")", event.did);
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvKdsLockStatusChanged(KdsLockStatusChangedEvent event) {
        logChunks("onEvKdsLockStatusChanged(\"" + event.deviceId + "\", " + event.status + ")");
        final String lockId = event.deviceId;
        final KdsLock lock = deviceManager.getLock(lockId);
        if (lock == null) {
            logChunkSeq("Can't find legal device \"" + lockId + "\"");
            return;
        }

        final int status = event.status;
        // A repeated status is ignored, so no redraw or LockStatusUpdatedEvent follows; for
        // example, a lock at status 2 that receives 2 again returns here.
        if (lock.getStatus() == status) {
            logChunkList("\"" + lockId + "\" was already in " + status);
            return;
        }
        lock.setStatus(status);
        // Status 2: the door lock is opened
        if (status == 2) {
            logChunkList("Now the door lock is opened, we will turn off away-mode and inside lock mode!!!");
            lock.getExt().setAwayMode(false);
            lock.getExt().setInsideLock(false);
        }

        ChunkedLogger.runOnMain(notifyRunnable);

        // The cached lock was updated before this broadcast, so subscribers reading it see the new
        // status.
        EventBus.getDefault().post(new LockStatusUpdatedEvent(lockId, status));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvRefreshDevice(DeviceCheckEvent event) {
        logFormatChunks("onEvRefreshDevice(deviceID: \"%s\", type: \"%s\")", event.deviceId, event.type.toString());

        // A pull refresh in progress already reloads every device, so a single-device reload is
        // skipped.
        if (refreshLayout.isRefreshing()) {
            logChunkList("List refreshing, skip!");
            return;
        }

        final AbstractDevice dev = deviceManager.getDevice(event.deviceId, event.type);
        if (dev == null) {
            logChunkSeq("Can't find the special device \"" + event.deviceId + "\" in local cache!");
            return;
        }

        dev.fetchDetails();
        adapter.notifyDataSetChanged();

        // Polling stays off after this reload until something restarts it, such as
        // onEvDeviceGotDetails on a visible tab, onResumeSafe or finishRefresh.
        stopQueryStatus();
    }

    /**
     * Sticky, so a DevicesChangedEvent posted before registration is delivered when createView
     * registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvRefreshDevices(DevicesChangedEvent event) {
        logFormatChunks("onEvRefreshDevices(%s)", event.updateDetail);

        // Returning here leaves the sticky event in place, so it is delivered again on the next
        // registration.
        if (refreshLayout.isRefreshing()) {
            logChunkList("List refreshing, skip!");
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
     * Ends every full refresh: RefreshResultCallback calls it on success and failure alike,
     * clearing the spinner and dialog, restarting polling when visible and announcing
     * DeviceListRefreshedEvent.
     */
    public static void finishRefresh(DeviceListFragment fragment) {
        fragment.logChunks("## onRefreshDeviceListEnd ##");
        fragment.adapter.notifyDataSetChanged();

        fragment.refreshLayout.setRefreshing(false);
        fragment.progress.dismissDialog();

        if (fragment.isShownToUser()) {
            fragment.startQueryStatus(500);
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
            logFormatChunkSeq("Can't find legal device \"%s\"", did);
            return;
        }
        lock.setStatus(result);

        // Keep the last progress visible for at least 1.5s before refreshing again.
        final long nextTime = 1500L - (SystemClock.elapsedRealtime() - lastUpdateTime);
        // Example: progress 600 ms ago gives nextTime 900, so the redraw waits 900 ms; with
        // lastUpdateTime still 0 the value is negative and it redraws at once.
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
            logChunkSeq("Can't find legal device \"" + did + "\"");
            return;
        }

        lock.recLastOperation();
        lock.setStatus(progress);
        ChunkedLogger.runOnMain(notifyRunnable);
        // Stamped after posting the redraw, for onOperateResult's 1.5 s hold.
        lastUpdateTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onLockFailed(KdsLock lock, AlfredError error) {
        logChunks("# onLockConnectFailed \"" + lock.getDid() + "\"");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLockChanged(KdsLock lock) {
        logChunks("# onLockConnected \"" + lock.getDid() + "\"");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLockUpdated(KdsLock lock) {
        logChunks("# onLockConnectedUpdateMode \"" + lock.getDid() + "\"");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLockRefreshed(KdsLock lock) {
        logChunks("# onLockDisconnected \"" + lock.getDid() + "\"");
        adapter.notifyDataSetChanged();
        // Warns with a short snackbar when the lock still reports its initial admin codes.
        if (lock.getExt().isInitialAdminCodes()) {
            SnackbarUtils.showShort(R.string.lock_admin_codes_reset_warning, rootView);
        }
    }

    /*
     * Life-circle
     */
    @Override
    public void onAttach(Context activity) {
        // Checks the activity type before super.onAttach, so a wrong host fails immediately with
        // ClassCastException.
        if (!(activity instanceof SetupCallback)) {
            throw new ClassCastException(activity.toString() + " must implement IHomePageUI");
        }
        homeUi = (SetupCallback) activity;
        super.onAttach(activity);
    }
}
