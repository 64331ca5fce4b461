/*
 * Drives the main control screen for one lock, identified by getID(), and keeps its widgets in
 * step with the lock's status, battery, channel and away mode. State comes from the KdsLock object
 * held in `lock`, reloaded from messageManager by refreshState(), which picks the button look or
 * one of the Lottie animations from the status code. A tap on the operate button goes one of three
 * ways: through the master host device when the lock is on channel 2 and not shared, through
 * smartLockManager after a cloud permission check when the lock is shared and BLE-connected, or
 * straight through smartLockManager when it is owned and BLE-connected. Results come back as
 * KdsLockStatusEvent posts and EvKdsLockStatusChanged events, which end the running animation
 * after at least 1.5 seconds. On resume a bound lock is synced: its base info is read, an
 * admin-code reset may be offered, and its clock is reset if it drifts.
 */
package com.elrifen.home.ui.kdslock;

import android.content.Intent;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.elrifen.home.R;
import com.elrifen.home.base.Callback;
import com.elrifen.home.base.ResultCallback;
import com.elrifen.home.base.TaskCallback;
import com.elrifen.home.business.LockBusiness;
import com.elrifen.home.business.device.DeviceManager;
import com.elrifen.home.business.log.DeviceLog;
import com.elrifen.home.business.smartlock.TimeUtils;
import com.elrifen.home.core.net.CloudApi;
import com.elrifen.home.core.net.callback.AlfredResponse;
import com.elrifen.home.core.net.callback.NetCallback;
import com.elrifen.home.event.BindingResultEvent;
import com.elrifen.home.event.EvKdsLockStatusChanged;
import com.elrifen.home.event.KdsLockStatusEvent;
import com.elrifen.home.model.AccessResult;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.DeviceBean;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.SharedKey;
import com.elrifen.home.ui.family.FamilyMemberToShareActivity;
import com.elrifen.home.util.AnimationUtils;
import com.elrifen.home.util.LogUtil;
import com.elrifen.home.util.PreferenceUtils;
import com.elrifen.home.util.SnackbarUtil;
import com.elrifen.home.widget.BatteryView;
import com.elrifen.home.widget.LoadingDialog;
import com.elrifen.home.widget.LockDialog;
import com.elrifen.home.widget.MessageDialog;
import com.elrifen.home.widget.ProgressDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Also acts as the reset listener for LockDialog, which hands the entered admin code back through
 * resetAdminCodes().
 */
public class KdsLockMainFragment extends BaseKdsLockFragment implements LockDialog.OnResetListener {

    /**
     * Current lock object; refreshState() and reloadLock() replace it with the copy messageManager
     * holds, so code must not keep an older reference across a refresh.
     */
    KdsLock lock;
    /**
     * Set by interceptBackPress() when leaving is allowed, so onStopping() keeps the scheduler
     * running; onResuming() clears it.
     */
    private boolean operationPending;

    /**
     * SystemClock.elapsedRealtime() at the moment an open or close animation was last posted; used
     * to hold that animation on screen for at least 1500 ms.
     */
    private long lastAnimationTime;
    /**
     * True while the Lottie view is showing in place of the operate button; set by the show
     * runnables, cleared only by hideAnimationRunnable.
     */
    private boolean animating;

    private BatteryView batteryView;
    private TextView batteryText;
    private Button operateButton;
    private LottieAnimationView operateAnimation;
    private ImageView channelIcon;
    private TextView channelText;
    private ImageView awayIcon;
    private Button recordButton;
    private Button shareButton;
    private Button settingsButton;
    /**
     * Shown around the cloud permission check and the away-mode requests.
     */
    LoadingDialog progressDialog;
    /**
     * Shown while syncLockRunnable reads lock info; closed by dismissLoadingRunnable or
     * onDestroying().
     */
    private ProgressDialog loadingDialog;
    /**
     * Dialog that takes a new admin code; its reset result arrives in resetAdminCodes().
     */
    LockDialog adminCodeDialog;

    DeviceManager deviceManager;

    /**
     * Replaces the field only when messageManager has the lock; if not, it logs and leaves the old
     * value, which may be null on first load.
     */
    private void loadLock(String id) {
        KdsLock lock = this.messageManager.findLock(id);
        if (lock == null) {
            LogUtil.format("Missing local data!(\"%s\")", id);
            return;
        }

        this.lock = lock;
    }

    /**
     * Rebuilds the whole screen from the latest lock data; callers include lock events,
     * onResuming() and the refresh runnable.
     */
    private void refreshState() {
        // Must run first so the status, battery and channel below come from the current object
        // rather than a stale one.
        reloadLock();

        updateBattery(lock);

        // Status codes: 2 unlocked, 3 locked, 10 connecting, 11 unlocking, 12 locking
        switch (lock.getStatus()) {
            case 2:
            case 3:
                applyLockedState(lock);
                break;
            case 10:
                showConnecting();
                break;
            case 11:
                showOpening();
                break;
            case 12:
                showClosing();
                break;
            default:
                applyUnlockedState(lock);
                break;
        }

        // Shared locks always show the Bluetooth channel, whatever channel the lock itself
        // reports.
        if (lock.isShared()) {
            channelIcon.setImageResource(R.drawable.icon_bluetooth_dark);
            channelText.setText(R.string.lock_channel_bluetooth);
        } else {
            channelIcon.setImageResource(lock.showChannelIcon());
            channelText.setText(lock.showChannel());
        }
    }

    /**
     * Runs the admin-code reset with the code that resetAdminCodes() stores in param before
     * posting it.
     */
    private Callback<String> adminCodeResetCallback = new Callback<String>() {
        @Override
        public void onResult(String adminCode) {
            smartLockManager.resetAdminCode(LogUtil.getCodeType((byte) -2), adminCode, new ResultCallback() {
                @Override
                public void onSucc(final Object result) {
                    // On success the dialog is closed on the posted task and the lock stops
                    // counting as having initial admin codes, so onLockLoaded() and the sync no
                    // longer warn about them.
                    postTask(dismissAdminCodeDialogRunnable, 0);
                    lock.setInitialAdminCodes(false);
                }

                @Override
                public void onFail(Object error) {
                    // Reported on the dialog's own root view so the user sees it while the dialog
                    // is still open.
                    SnackbarUtil.show(adminCodeDialog.rootView, R.string.lock_admin_codes_reset_fail);
                }
            });
        }
    };

    /**
     * Needs `lock` to be non-null, since the id comes from the current object.
     */
    private void reloadLock() {
        loadLock(lock.getDid());
    }

    private Runnable showAdminCodeDialogRunnable = new Runnable() {
        @Override
        public void run() {
            adminCodeDialog.show();
        }
    };

    Runnable dismissAdminCodeDialogRunnable = new Runnable() {
        @Override
        public void run() {
            adminCodeDialog.dismiss();
        }
    };

    private Runnable dismissLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            loadingDialog.dismiss();
        }
    };

    /**
     * Lets background callbacks trigger a full refreshState() through postTask().
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshState();
        }
    };

    /**
     * Reads the lock's base info and, when that succeeds, checks admin codes and clock drift;
     * started from onResuming() for bound locks.
     */
    private Runnable syncLockRunnable = new Runnable() {
        @Override
        public void run() {
            loadingDialog.show();
            smartLockManager.loadLockInfo(new ResultCallback() {
                @Override
                public void onSucc(final Object result) {
                    // The raw base info feeds both setBaseInfo(), whose return value is reported
                    // as the lock's event properties, and the clock parsing below.
                    byte[] info = (byte[]) result;

                    postTask(dismissLoadingRunnable, 0);

                    reportEvent(getID(), lock.setBaseInfo(info));

                    postTask(refreshRunnable, 0);

                    // A lock still on its initial admin codes is handled by role: a guest on a
                    // shared key is disconnected and the clock check is skipped, while an owner is
                    // shown the reset dialog and the sync goes on.
                    if (lock.isInitialAdminCodes()) {
                        if (lock.isShared()) {
                            smartLockManager.disconnect();
                            return;
                        } else {
                            postTask(showAdminCodeDialogRunnable, 0);
                        }
                    }

                    // Lock clock read from the base-info bytes; the two formatted lines below are
                    // built for logging only.
                    long lockTime = TimeUtils.parseTime(info, 16);
                    StringBuilder logger = new StringBuilder();
                    logger.append("# Lock time             : ").append(TimeUtils.formatTime(lockTime, "yyyy-MM-dd HH:mm:ss Z", lock.getExt().getTimeZone())).append("(").append(lockTime).append(")");

                    long currentTime = TimeUtils.now();
                    logger = new StringBuilder();
                    logger.append("# Current time          : ").append(TimeUtils.formatTime(currentTime, "yyyy-MM-dd HH:mm:ss Z", lock.getExt().getTimeZone())).append("(").append(currentTime).append(")");

                    // Sync the lock's clock when it drifts by more than a minute
                    long difference = currentTime - lockTime;
                    // Example: lockTime 1000 and currentTime 1075 give a difference of 75, beyond
                    // the 60 limit, so the clock is reset; a difference of 30 just schedules a
                    // refresh after 500.
                    if (difference < -60L || difference > 60L) {
                        postTask(retryRunnable, 0);
                    } else {
                        scheduleRefresh(500);
                    }
                }

                @Override
                public void onFail(final Object error) {
                    postTask(dismissLoadingRunnable, 0);

                    // A failed read must not leave the screen stuck in the connecting state, so
                    // status 10 falls back to 3 before the refresh.
                    if (lock.getStatus() == 10) {
                        lock.setStatus(3);
                    }

                    postTask(refreshRunnable, 0);

                    scheduleRefresh(500);
                }
            });
        }
    };

    /**
     * Sends the clock reset through runTask() keyed by the lock id instead of calling it inline.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            runTask(getID(), syncTimeRunnable);
        }
    };

    /**
     * Writes the phone's current time to the lock; success and failure both only schedule a
     * refresh after 500.
     */
    private Runnable syncTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // TimeUtils.now() is taken when the task runs, not when the drift was measured.
            smartLockManager.syncTime(TimeUtils.now(), new ResultCallback() {
                @Override
                public void onSucc(final Object result) {
                    scheduleRefresh(500);
                }

                @Override
                public void onFail(final Object error) {
                    scheduleRefresh(500);
                }
            });
        }
    };

    /**
     * Selected by reportOperation() when status is not 2; marks the operation time, shows the
     * status-11 animation and sends operation byte 0 over smartLockManager.
     */
    private TaskCallback<String> lockLogCallback = new TaskCallback<String>() {
        @Override
        public void execute(final String... params) {
            lock.recLastOperation();

            lock.setStatus(11);
            postTask(refreshRunnable, 0);

            // params come from reportOperation(): 0 lock id, 1 sender, 2 past-tense action, 3
            // device id, 4 type, 5 model, used for the device log.
            smartLockManager.operate((byte) 0, new ResultCallback() {
                @Override
                public void onSucc(final Object result) {
                    DeviceLog.log(TAG, LogUtil.format("%s %s successfully.", params[1], params[2]), params[3], params[4], params[5]);
                    // The final state is not set here; it is announced as a status event so the
                    // screen and other listeners update from the same source.
                    EventBus.getDefault().post(new KdsLockStatusEvent(getID(), 2));
                }

                @Override
                public void onFail(final Object error) {
                    DeviceLog.log(TAG, LogUtil.format("%s %s failed(%s).", params[1], params[2], ((AlfredError) error).toDescription()), params[3], params[4], params[5]);
                    // A failure reports status 3 so the screen returns to the state it had before
                    // the attempt.
                    EventBus.getDefault().post(new KdsLockStatusEvent(getID(), 3));
                    SnackbarUtil.show(layout, R.string.lock_app_unlock_failed);
                }
            });
        }
    };

    /**
     * Mirror of lockLogCallback, selected when status is 2: shows status 12, sends operation byte
     * 1, and reports 3 on success or 2 on failure.
     */
    private TaskCallback<String> unlockLogCallback = new TaskCallback<String>() {
        @Override
        public void execute(final String... params) {
            lock.recLastOperation();

            lock.setStatus(12);
            postTask(refreshRunnable, 0);

            smartLockManager.operate((byte) 1, new ResultCallback() {
                @Override
                public void onSucc(final Object result) {
                    DeviceLog.log(TAG, LogUtil.format("%s %s successfully.", params[1], params[2]), params[3], params[4], params[5]);
                    EventBus.getDefault().post(new KdsLockStatusEvent(getID(), 3));
                }

                @Override
                public void onFail(final Object error) {
                    DeviceLog.log(TAG, LogUtil.format("%s %s failed(%s).", params[1], params[2], ((AlfredError) error).toDescription()), params[3], params[4], params[5]);
                    EventBus.getDefault().post(new KdsLockStatusEvent(getID(), 2));
                    SnackbarUtil.show(layout, R.string.lock_app_lock_failed);
                }
            });
        }
    };

    /**
     * Host path for a status other than 2; params[6] is the master host device id and params[3]
     * the lock device id passed to DeviceManager.unlock().
     */
    private TaskCallback<String> hostUnlockCallback = new TaskCallback<String>() {
        @Override
        public void execute(final String... params) {
            lock.recLastOperation();

            lock.setStatus(11);
            postTask(refreshRunnable, 0);

            // The 6000 refresh delay on both outcomes matches the 6000 ms tap lock in the operate
            // button handler.
            deviceManager.unlock(params[6], params[3], new LockBusiness.LockOperationCallback() {
                @Override
                public void onSucc() {
                    DeviceLog.log(TAG, String.format("%s %s through %s successfully.", params[1], params[2], params[6]), params[3], params[4], params[5]);
                    EventBus.getDefault().post(new KdsLockStatusEvent(getID(), 2));
                    scheduleRefresh(6000);
                }

                @Override
                public void onFail(AlfredError error) {
                    DeviceLog.log(TAG, String.format("%s %s through %s failed(%s).", params[1], params[2], params[6], error.toDescription()), params[3], params[4], params[5]);
                    EventBus.getDefault().post(new KdsLockStatusEvent(getID(), 3));
                    scheduleRefresh(6000);
                    SnackbarUtil.show(layout, R.string.lock_app_unlock_failed);
                }
            });
        }
    };

    /**
     * Host path for status 2: calls DeviceManager.lock() and reports 3 on success or 2 on failure,
     * mirroring hostUnlockCallback.
     */
    private TaskCallback<String> hostLockCallback = new TaskCallback<String>() {
        @Override
        public void execute(final String... params) {
            lock.recLastOperation();

            lock.setStatus(12);
            postTask(refreshRunnable, 0);

            deviceManager.lock(params[6], params[3], new LockBusiness.LockOperationCallback() {
                @Override
                public void onSucc() {
                    DeviceLog.log(TAG, String.format("%s %s through %s successfully.", params[1], params[2], params[6]), params[3], params[4], params[5]);
                    EventBus.getDefault().post(new KdsLockStatusEvent(getID(), 3));
                    scheduleRefresh(6000);
                }

                @Override
                public void onFail(AlfredError error) {
                    DeviceLog.log(TAG, String.format("%s %s through %s failed(%s).", params[1], params[2], params[6], error.toDescription()), params[3], params[4], params[5]);
                    EventBus.getDefault().post(new KdsLockStatusEvent(getID(), 2));
                    scheduleRefresh(6000);
                    SnackbarUtil.show(layout, R.string.lock_app_lock_failed);
                }
            });
        }
    };

    /**
     * Used when the lock is not BLE-connected: marks it as connecting (status 10) so later
     * refreshes keep the connecting animation.
     */
    private Runnable connectionStatusRunnable = new Runnable() {
        @Override
        public void run() {
            lock.setStatus(10);

            showConnecting();
        }
    };

    /**
     * Loops the connection animation; -1 is the repeat count meaning loop without end in Lottie.
     */
    private Runnable showConnectingRunnable = new Runnable() {
        @Override
        public void run() {
            operateAnimation.setRepeatCount(-1);
            operateAnimation.setAnimation(R.raw.connection);
            operateAnimation.w();
            operateAnimation.setVisibility(View.VISIBLE);
            operateButton.setVisibility(View.GONE);
            animating = true;
        }
    };

    private void showConnecting() {
        postTask(showConnectingRunnable, 0);
    }

    /**
     * Shared by showOpening(), which must store params (repeat count, animation resource) before
     * posting it.
     */
    private TaskCallback<Integer> openAnimationCallback = new TaskCallback<Integer>() {
        @Override
        public void execute(final Integer... params) {
            operateAnimation.setRepeatCount(params[0]);
            operateAnimation.setAnimation(params[1]);
            operateAnimation.w();
            operateAnimation.setVisibility(View.VISIBLE);
            operateButton.setVisibility(View.GONE);
            animating = true;
        }
    };

    /**
     * Channel 2 operations wait on the host, so the waiting animation loops; other channels play
     * the open animation once.
     */
    private void showOpening() {
        openAnimationCallback.params = lock.getChannel() == 2 ? new Integer[] {-1, R.raw.open_waiting} : new Integer[] {0, R.raw.open};

        postTask(openAnimationCallback, 0);

        // Recorded when posting, not when the animation starts, so the 1500 ms minimum in
        // onEvKdsLockStatusChanged counts from here.
        lastAnimationTime = SystemClock.elapsedRealtime();
    }

    /**
     * Same as openAnimationCallback but for closing; params come from showClosing().
     */
    private TaskCallback<Integer> closeAnimationCallback = new TaskCallback<Integer>() {
        @Override
        public void execute(final Integer... params) {
            operateAnimation.setRepeatCount(params[0]);
            operateAnimation.setAnimation(params[1]);
            operateAnimation.setVisibility(View.VISIBLE);
            operateAnimation.w();
            operateButton.setVisibility(View.GONE);
            animating = true;
        }
    };

    /**
     * Channel 2 loops close_waiting; other channels play close once, with the same timestamp rule
     * as showOpening().
     */
    private void showClosing() {
        closeAnimationCallback.params = lock.getChannel() == 2 ? new Integer[] {-1, R.raw.close_waiting} : new Integer[] {0, R.raw.close};

        postTask(closeAnimationCallback, 0);

        lastAnimationTime = SystemClock.elapsedRealtime();
    }

    /**
     * Returns the screen to the button: the repeat count is cleared and the animation stopped
     * before the view is hidden, and `animating` goes false.
     */
    private Runnable hideAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            operateButton.setVisibility(View.VISIBLE);
            operateAnimation.setRepeatCount(0);
            operateAnimation.clearAnimation();
            operateAnimation.setVisibility(View.GONE);
            animating = false;
        }
    };

    private void hideAnimation() {
        postTask(hideAnimationRunnable, 0);
    }

    /**
     * Used for statuses 2 and 3; the button's activated state tells them apart (activated for 2).
     */
    private void applyLockedState(KdsLock lock) {
        // A GONE button means an animation is showing, so it is hidden first; otherwise no hide
        // task is posted.
        if (operateButton.getVisibility() == View.GONE) {
            hideAnimation();
        }

        operateButton.setBackgroundResource(R.drawable.button_lockmain_selector);

        operateButton.setActivated(lock.getStatus() == 2);

        if (lock.isShared()) {
            SharedKey sk = lock.getExt().getSharedKey();
            // Shared key state 3 closes the whole activity and skips the rest, the away icon
            // included.
            if (sk.getState() == 3) {
                getActivity().finish();
                return;
            } else if (sk.isEnable()) {
                operateButton.setEnabled(true);
            } else {
                operateButton.setBackgroundResource(R.drawable.operating_unavailable_b);
                operateButton.setEnabled(false);
            }
        }

        // Only master-level users see the away controls, so only their icon follows the stored
        // away mode.
        if (lock.isLevelMaster()) {
            awayIcon.setActivated(lock.getExt().isAwayMode());
        }
    }

    /**
     * Used for any status not handled by the switch in refreshState(); same shared-key and
     * away-icon rules as applyLockedState(), with the connection background and never activated.
     */
    private void applyUnlockedState(KdsLock lock) {
        if (operateButton.getVisibility() == View.GONE) {
            hideAnimation();
        }

        operateButton.setBackgroundResource(R.drawable.operating_connection_s);
        operateButton.setActivated(false);

        if (lock.isShared()) {
            SharedKey sk = lock.getExt().getSharedKey();
            if (sk.getState() == 3) {
                getActivity().finish();
                return;
            } else if (sk.isEnable()) {
                operateButton.setEnabled(true);
            } else {
                operateButton.setBackgroundResource(R.drawable.operating_unavailable_b);
                operateButton.setEnabled(false);
            }
        }

        if (lock.isLevelMaster()) {
            awayIcon.setActivated(lock.getExt().isAwayMode());
        }
    }

    /**
     * Battery text turns to the accent colour when batteryView reports itself active after
     * setPower(), otherwise it uses the primary text colour.
     */
    private void updateBattery(KdsLock lock) {
        batteryView.setPower(lock.getExt().getBattery());
        batteryText.setText(lock.getExt().showBatteryDescription());
        batteryText.setTextColor(LogUtil.getColor(batteryView.isActive() ? R.color.afColorAccent : R.color.afTextPrimary));
    }

    /**
     * Builds the views and wires every click handler; fails at once when no local lock matches
     * getID().
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Cleared first because loadLock() leaves the field untouched when the lock is missing, so
        // the null check below would otherwise pass on an old value.
        lock = null;
        loadLock(getID());
        if (lock == null) {
            throw new IllegalArgumentException("Missing input argument LockID!");
        }

        View view = inflater.inflate(R.layout.fragment_kds_lock_main, container, false);

        // Used by the host lock, unlock and away-mode paths.
        deviceManager = DeviceManager.getInstance();

        progressDialog = new LoadingDialog(getActivity());

        loadingDialog = new ProgressDialog(getActivity());

        // Passing this fragment makes resetAdminCodes() the dialog's reset listener.
        adminCodeDialog = new LockDialog(getActivity(), this);

        batteryView = (BatteryView) view.findViewById(R.id.view_dev_battery);
        batteryText = (TextView) view.findViewById(R.id.txt_dev_battery);
        updateBattery(lock);

        operateButton = (Button) view.findViewById(R.id.btn_dev_operate);
        operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps within 6000 ms of the last recorded operation; recLastOperation()
                // in the operation callbacks resets that clock.
                long elapsed = lock.sinceLastOperation();
                if (elapsed < 6000L) {
                    StringBuilder logger = new StringBuilder();
                    logger.append("Just ").append(elapsed).append(" milliseconds since the last operate, skip!");
                    return;
                }

                // Channel 2 owned locks go through the master host; shared locks on channel 2 fall
                // through to the BLE path below.
                if (lock.getChannel() == 2) {
                    LogUtil.format("Device \"%s\" is in Wi-Fi channel", lock.getDeviceID());

                    if (!lock.isShared()) {
                        KdsLock local = lock;
                        DeviceBean device = local.getMaster();
                        // With no master device the tap does nothing and still returns, so it
                        // never reaches the BLE path.
                        if (device != null) {
                            // Status 2 means the next action is lock, anything else unlock; "ed"
                            // is appended for the log text.
                            String action = local.getStatus() == 2 ? "lock" : "unlock";

                            DeviceLog.log(TAG, String.format("%s trying to %s through %s", "Host", action, device.getDeviceID()), local.getDeviceID(), local.getType().toString(), local.getModel());

                            // Both host callbacks get the same seven params (lock id, sender,
                            // action, device id, type, model, host id), and the status chooses
                            // which runs.
                            hostUnlockCallback.params = new String[] {local.getDid(), "Host", action + "ed", local.getDeviceID(), local.getType().toString(), local.getModel(), device.getDeviceID()};
                            hostLockCallback.params = new String[] {local.getDid(), "Host", action + "ed", local.getDeviceID(), local.getType().toString(), local.getModel(), device.getDeviceID()};

                            // The scheduler is stopped before the host request so scheduled work
                            // does not run alongside it.
                            shutdownScheduler();
                            if (local.getStatus() == 2) {
                                postTask(hostLockCallback, 0);
                            } else {
                                postTask(hostUnlockCallback, 0);
                            }
                        }

                        return;
                    }
                }

                if (lock.isBleConnected()) {
                    if (lock.isShared()) {
                        final String id = lock.getDid();
                        // Operation code sent to the cloud: 2 when status is 2, otherwise 1.
                        int operation = lock.getStatus() == 2 ? 2 : 1;
                        progressDialog.show();
                        CloudApi.instance.requestOperation(id, operation, new NetCallback() {
                            @Override
                            public void onSucc(final Object result) {
                                progressDialog.dismiss();
                                AccessResult res = (AccessResult) result;
                                // A denied guest is disconnected and shown a message; only an
                                // allowed guest goes on to reportOperation().
                                if (!res.isAccessible()) {
                                    smartLockManager.disconnect();
                                    MessageDialog dialog = new MessageDialog(getActivity(), LogUtil.getString(R.string.shared_key_permission_denied));
                                    dialog.show();
                                } else {
                                    reportOperation("Guest", getLock());
                                }
                            }

                            @Override
                            public void onFail(final Object error) {
                                progressDialog.dismiss();
                                smartLockManager.disconnect();

                                // Code 2006 marks the shared key as state 3, the state
                                // refreshState() treats as finishing the activity, and leaves the
                                // screen; any exception there is swallowed and the server message
                                // is shown.
                                AlfredResponse resp = (AlfredResponse) error;
                                try {
                                    if (resp.code == 2006) {
                                        getLock().getExt().getSharedKey().setState(3);
                                        getActivity().onBackPressed();
                                        return;
                                    }
                                } catch (Exception ex) { //Just ignore
                                }
                                MessageDialog dialog = new MessageDialog(getActivity(), resp.msg);
                                dialog.show();
                            }
                        });
                    } else {
                        reportOperation("Host", lock);
                    }
                } else {
                    // A lock without a BLE connection gets connectionStatusRunnable through
                    // runTaskOnFailure(), keyed by the lock id, rather than an operation.
                    runTaskOnFailure(lock.getDid(), connectionStatusRunnable);
                }
            }
        });

        operateAnimation = (LottieAnimationView) view.findViewById(R.id.animation_dev_operate);
        operateAnimation.u();
        operateAnimation.b(true);
        operateAnimation.setVisibility(View.GONE);

        channelIcon = (ImageView) view.findViewById(R.id.img_dev_channel);
        channelText = (TextView) view.findViewById(R.id.txt_dev_channel);

        ConstraintLayout scheduleLayout = (ConstraintLayout) view.findViewById(R.id.lyt_dev_schedule);
        // The access schedule row is shown only for shared keys, filled from the shared key's
        // schedule text.
        if (lock.isShared()) {
            scheduleLayout.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txt_dev_schedule)).setText(lock.getExt().getSharedKey().showSchedule());
        } else {
            scheduleLayout.setVisibility(View.GONE);
        }

        awayIcon = (ImageView) view.findViewById(R.id.img_dev_away);
        awayIcon.setActivated(lock.getExt().isAwayMode());
        awayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                awayIcon.startAnimation(AnimationUtils.getClickAnimation());

                // Disabled shared keys ignore the tap after the click animation.
                if (lock.isShared()) {
                    if (!lock.getExt().getSharedKey().isEnable()) {
                        return;
                    }
                }

                // Away, record, share and settings taps, like back press, use a 2000 ms tap lock,
                // shorter than the 6000 ms lock on operate.
                long elapsed = lock.sinceLastOperation();
                if (elapsed < 2000L) {
                    StringBuilder logger = new StringBuilder();
                    logger.append("Just ").append(elapsed).append(" milliseconds since the last operate, skip!");
                    return;
                }

                // The first tap only shows the away-mode notice and stores the flag; the mode is
                // toggled from the second tap on.
                boolean notified = (boolean) PreferenceUtils.get("shown-away-mode-notify", false);
                if (!notified) {
                    AwayModeNoticeDialog dialog;
                    PreferenceUtils.put("shown-away-mode-notify", true);
                    dialog = new AwayModeNoticeDialog(getActivity());
                    dialog.show();
                } else {
                    // Away mode is not toggled while status is 2; the user gets a hint instead.
                    if (lock.getStatus() == 2) {
                        SnackbarUtil.show(layout, R.string.lock_away_mode_notify);
                        return;
                    }

                    // Target value is the opposite of the stored mode, and it is written to the
                    // lock only after a successful request.
                    final boolean awayMode = !lock.getExt().isAwayMode();
                    final DeviceBean device = lock.getMaster();
                    // The host route needs both channel 2 and a master device; otherwise the
                    // request goes over smartLockManager through runTask().
                    if (lock.getChannel() == 2 && device != null) {
                        String host = device.getDeviceID();
                        final String did = lock.getDeviceID();
                        progressDialog.show();
                        DeviceManager.getInstance().setAwayMode(host, did, awayMode, new LockBusiness.LockOperationCallback() {
                            @Override
                            public void onSucc() {
                                lock.getExt().setAwayMode(awayMode);
                                awayModeUpdateCallback.param = awayMode;
                                postTask(awayModeUpdateCallback, 0);
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onFail(AlfredError error) {
                                progressDialog.dismiss();
                                SnackbarUtil.show(layout, R.string.lock_inside_failed);
                            }
                        });
                    } else {
                        awayModeRequestCallback.param = awayMode;
                        runTask(getID(), awayModeRequestCallback);
                    }
                }
            }
        });
        ConstraintLayout awayLayout = (ConstraintLayout) view.findViewById(R.id.lyt_dev_away);
        // Away and record controls are shown only to master-level users; the share control is
        // hidden for shared keys.
        awayLayout.setVisibility(lock.isLevelMaster() ? View.VISIBLE : View.GONE);

        recordButton = (Button) view.findViewById(R.id.btn_dev_record);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordButton.startAnimation(AnimationUtils.getClickAnimation());

                if (lock.isShared()) {
                    if (!lock.getExt().getSharedKey().isEnable()) {
                        return;
                    }
                }

                // Uses getLock() rather than the field for the tap check, as the share and
                // settings handlers do.
                long elapsed = getLock().sinceLastOperation();
                if (elapsed < 2000L) {
                    StringBuilder logger = new StringBuilder();
                    logger.append("Just ").append(elapsed).append(" milliseconds since the last operate, skip!");
                    return;
                }

                Intent intent = new Intent(getActivity(), KdsLockRecordsActivity.class);
                intent.putExtra("LockID", getID());
                startActivity(intent);
            }
        });
        ConstraintLayout recordLayout = (ConstraintLayout) view.findViewById(R.id.lyt_dev_record);
        recordLayout.setVisibility(lock.isLevelMaster() ? View.VISIBLE : View.GONE);

        shareButton = (Button) view.findViewById(R.id.btn_dev_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareButton.startAnimation(AnimationUtils.getClickAnimation());

                long elapsed = getLock().sinceLastOperation();
                if (elapsed < 2000L) {
                    StringBuilder logger = new StringBuilder();
                    logger.append("Just ").append(elapsed).append(" milliseconds since the last operate, skip!");
                    return;
                }

                Intent intent = new Intent(getActivity(), FamilyMemberToShareActivity.class);
                intent.putExtra("LockID", getID());
                startActivity(intent);
            }
        });
        ConstraintLayout shareLayout = (ConstraintLayout) view.findViewById(R.id.lyt_dev_share);
        // Records, sharing and settings each open their own activity, passing the lock id as the
        // "LockID" extra.
        shareLayout.setVisibility(lock.isShared() ? View.GONE : View.VISIBLE);

        settingsButton = (Button) view.findViewById(R.id.btn_dev_setting);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsButton.startAnimation(AnimationUtils.getClickAnimation());

                long elapsed = getLock().sinceLastOperation();
                if (elapsed < 2000L) {
                    StringBuilder logger = new StringBuilder();
                    logger.append("Just ").append(elapsed).append(" milliseconds since the last operate, skip!");
                    return;
                }

                Intent intent = new Intent(getActivity(), KdsLockSettingsActivity.class);
                intent.putExtra("LockID", getID());
                startActivity(intent);
            }
        });

        // Registered here and unregistered in onDestroying(), so the two event subscribers run
        // only between those points.
        EventBus.getDefault().register(this);

        return view;
    }

    /**
     * Logs the attempt and runs the BLE operation keyed by the lock id; sender is "Host" for
     * owners or "Guest" for shared keys.
     */
    private void reportOperation(final String sender, final KdsLock lock) {
        String action = lock.getStatus() == 2 ? "lock" : "unlock";

        DeviceLog.log(TAG, String.format("%s trying to %s.", sender, action), lock.getDeviceID(), lock.getType().toString(), lock.getModel());

        // Both callbacks get the same six params; only the one picked below is run.
        lockLogCallback.params = new String[] {lock.getDid(), sender, action + "ed", lock.getDeviceID(), lock.getType().toString(), lock.getModel()};
        unlockLogCallback.params = new String[] {lock.getDid(), sender, action + "ed", lock.getDeviceID(), lock.getType().toString(), lock.getModel()};

        // Status 2 runs unlockLogCallback (byte 1, ends in status 3); any other status runs
        // lockLogCallback (byte 0, ends in 2).
        runTask(lock.getDid(), lock.getStatus() == 2 ? unlockLogCallback : lockLogCallback);
    }

    /**
     * BLE away-mode request; enabled is the target value stored in param by the away icon handler.
     */
    private Callback<Boolean> awayModeRequestCallback = new Callback<Boolean>() {
        @Override
        public void onResult(final Boolean enabled) {
            progressDialog.show();
            smartLockManager.setAwayMode(enabled, new ResultCallback() {
                @Override
                public void onSucc(final Object result) {
                    lock.getExt().setAwayMode(enabled);
                    awayModeUpdateCallback.param = enabled;
                    postTask(awayModeUpdateCallback, 0);

                    // Reports the new mode as "leavemode" 1 or 0 on the lock id; the host path
                    // does not report it.
                    Map<String, Object> props = new HashMap<String, Object>();
                    props.put("leavemode", enabled ? 1 : 0);
                    reportEvent(lock.getDid(), props);

                    progressDialog.dismiss();
                }

                @Override
                public void onFail(final Object error) {
                    progressDialog.dismiss();
                    SnackbarUtil.show(layout, R.string.lock_away_mode_failed);
                }
            });
        }
    };

    /**
     * Turns the away icon on or off; run through postTask() with param set just before.
     */
    Callback<Boolean> awayModeUpdateCallback = new Callback<Boolean>() {
        @Override
        public void onResult(Boolean enabled) {
            awayIcon.setActivated(enabled);
        }
    };

    /**
     * Handles status changes for any lock on the main thread; only events for this screen's lock
     * are used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvKdsLockStatusChanged(final EvKdsLockStatusChanged event) {
        LogUtil.format("EvKdsLockStatusChangedMain(\"%s\", %d)", event.did, event.status);

        if (!getID().equals(event.did)) {
            return;
        }

        // If no animation is running, the matching one starts first, so the hide below still
        // leaves it visible for about 1500 ms.
        if (!animating) {
            if (event.status == 2) {
                showOpening();
            } else {
                showClosing();
            }
        }

        // Example: an animation posted 400 ms ago gives 1500 - 400 = 1100, so it is hidden 1100 ms
        // later; one posted 2000 ms ago gives -500 and is hidden at once.
        long delay = 1500L - (SystemClock.elapsedRealtime() - lastAnimationTime);
        if (delay > 0) {
            postTask(hideAnimationRunnable, delay);
        } else {
            postTask(hideAnimationRunnable, 0);
        }

        // The button look is set at once from the event, before the delayed hide shows it.
        operateButton.setBackgroundResource(R.drawable.button_lockmain_selector);
        operateButton.setActivated(event.status == 2);
    }

    /**
     * A binding result refreshes the screen unless the event asks to skip it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvRefreshDevices(final BindingResultEvent event) {
        StringBuilder logger = new StringBuilder();
        logger.append("onEvRefreshDevices(").append(event.skipRefresh).append(")");

        if (event.skipRefresh) {
            return;
        }

        refreshState();
    }

    /**
     * This and the next three lock callbacks ignore other locks and refresh only for this screen's
     * lock id.
     */
    @Override
    protected void onLockUpdated(KdsLock lock) {
        if (!lock.getDid().equals(getID())) {
            return;
        }

        refreshState();
    }

    @Override
    protected void onLockAdded(KdsLock lock) {
        if (!lock.getDid().equals(getID())) {
            return;
        }

        refreshState();
    }

    @Override
    protected void onLockLoaded(KdsLock lock) {
        if (!lock.getDid().equals(getID())) {
            return;
        }

        refreshState();

        // The admin-code warning is shown only on load, not on update, add or fail.
        if (lock.isInitialAdminCodes()) {
            SnackbarUtil.showWarning(layout, R.string.lock_admin_codes_reset_warning);
        }
    }

    @Override
    protected void onLockFailed(KdsLock lock) {
        if (!lock.getDid().equals(getID())) {
            return;
        }

        refreshState();
    }

    /**
     * Refreshes at once, then syncs a bound lock through runTaskIgnoringFailure(), or just
     * schedules a refresh after 500 when the lock is not bound.
     */
    @Override
    public void onResuming() {
        refreshState();

        if (smartLockManager.isBound(getID())) {
            runTaskIgnoringFailure(getID(), syncLockRunnable);
        } else {
            scheduleRefresh(500);
        }

        // Cleared on every resume so a later stop shuts the scheduler down unless back was pressed
        // again.
        operationPending = false;
    }

    @Override
    public void onStopping() {
        // After an allowed back press the scheduler is left running.
        if (operationPending) {
            return;
        }

        shutdownScheduler();
    }

    /**
     * Cancels posted tasks before dismissing dialogs so no queued runnable can show one again
     * afterwards.
     */
    @Override
    public void onDestroying() {
        cancelPendingTasks();

        progressDialog.dismiss();
        loadingDialog.dismiss();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Returning true consumes the back press; it does so within 2000 ms of the last operation.
     */
    @Override
    public boolean interceptBackPress() {
        long elapsed = getLock().sinceLastOperation();
        if (elapsed < 2000L) {
            StringBuilder logger = new StringBuilder();
            logger.append("Just ").append(elapsed).append(" milliseconds since the last operate, skip!");
            return true;
        }

        // Allowed back press: flags the coming stop so onStopping() keeps the scheduler running.
        operationPending = true;
        return false;
    }

    /**
     * Called by adminCodeDialog with the entered code; the code is stored in the callback before
     * it is run on the UI thread, keyed by the lock id.
     */
    @Override
    public void resetAdminCodes(final String adminCode) {
        adminCodeResetCallback.param = adminCode;
        runTaskOnUiThread(getID(), adminCodeResetCallback);
    }
}
