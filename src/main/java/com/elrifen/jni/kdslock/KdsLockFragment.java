package com.elrifen.jni.kdslock;

import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.SharedKey;
import com.elrifen.home.widget.BatteryView;
import com.elrifen.jni.async.ParamRunnable;
import com.elrifen.jni.event.DeviceListRefreshedEvent;
import com.elrifen.jni.event.LockStatusUpdatedEvent;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Body of the lock screen (KdsLockMainActivity): state, battery, lock/unlock, away mode and the
 * records, share and settings entries of one lock.
 */
public class KdsLockFragment extends BaseKdsLockFragment {
    public KdsLock lock;
    public BatteryView batteryView;
    public TextView batteryText;
    public Button operateButton;
    public LottieAnimationView operateAnimation;
    public ImageView channelIcon;
    public TextView channelText;
    public ImageView awayModeView;
    public Button recordsView;
    public Button shareButton;
    public Button settingsButton;
    /**
     * Set by an accepted back press, so stopping the screen leaves the status polling running.
     */
    public boolean leaving;
    public long lastUpdateTime;

    /**
     * Resume chain of a connected lock: set time, then (ML2, DB1S) read the parameter info, then
     * poll the status.
     */
    public final SetTimeTask setTimeTask = new SetTimeTask(this);
    public final GetParamInfoTask nextTask = new GetParamInfoTask(this);

    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshViews();
        }
    };

    /**
     * Bluetooth path of the away-mode toggle; the argument is the state to set.
     */
    public final ParamRunnable<Boolean> awayModeTask = new ParamRunnable<Boolean>() {
        @Override
        public void execute(Boolean enable) {
            waitingDialog.show();
            lockManager.setAwayMode2(enable, new AwayModeCallback(KdsLockFragment.this, enable));
        }
    };

    public final ParamRunnable<Boolean> awayModeRunnable = new ParamRunnable<Boolean>() {
        @Override
        public void execute(Boolean enable) {
            awayModeView.setActivated(enable);
        }
    };

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // The screen cannot be built without its lock.
        lock = deviceManager.getLock(getID());
        if (lock == null) {
            throw new IllegalArgumentException("Missing input argument LockID!");
        }
        View view = inflater.inflate(R.layout.fragment_kds_lock_main, container, false);

        batteryView = view.findViewById(R.id.view_dev_battery);
        batteryText = view.findViewById(R.id.txt_dev_battery);
        operateButton = view.findViewById(R.id.btn_dev_operate);
        operateButton.setOnClickListener(new LockClickListener(this));
        operateAnimation = view.findViewById(R.id.animation_dev_operate);
        operateAnimation.enableMergePathsForKitKatAndAbove(true);
        operateAnimation.setVisibility(View.GONE);
        channelIcon = view.findViewById(R.id.img_dev_channel);
        channelText = view.findViewById(R.id.txt_dev_channel);

        // A guest sees the schedule of the shared key.
        View scheduleLayout = view.findViewById(R.id.lyt_dev_schedule);
        if (lock.isShared()) {
            scheduleLayout.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txt_dev_schedule)).setText(lock.getExt().getSharedKey().showSchedule());
        } else {
            scheduleLayout.setVisibility(View.GONE);
        }

        awayModeView = view.findViewById(R.id.img_dev_away);
        awayModeView.setOnClickListener(new AwayModeToggleListener(this));
        view.findViewById(R.id.lyt_dev_away).setVisibility(lock.isLevelMaster() ? View.VISIBLE : View.GONE);
        recordsView = view.findViewById(R.id.btn_dev_record);
        recordsView.setOnClickListener(new RecordsClickListener(this));
        view.findViewById(R.id.lyt_dev_record).setVisibility(lock.isLevelMaster() ? View.VISIBLE : View.GONE);
        shareButton = view.findViewById(R.id.btn_dev_share);
        shareButton.setOnClickListener(new ShareMemberClickListener(this));
        view.findViewById(R.id.lyt_dev_share).setVisibility(lock.isShared() ? View.GONE : View.VISIBLE);
        settingsButton = view.findViewById(R.id.btn_dev_setting);
        settingsButton.setOnClickListener(new DeviceSettingsClickListener(this));

        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Reloads the lock and shows its battery, channel, operate state and away mode. A guest whose
     * key the host deleted (state 3) leaves the screen.
     */
    public final void refreshViews() {
        KdsLock found = deviceManager.getLock(getID());
        if (found == null) {
            logFormatChunkSeq("Missing local data!(\"%s\")", getID());
        } else {
            lock = found;
        }
        batteryView.setPower(lock.getExt().getBattery());
        batteryText.setText(AppUtils.getString(R.string.lock_battery_tmpl, lock.getExt().getBattery()));
        channelIcon.setImageResource(lock.showChannelIcon());
        channelText.setText(lock.printChannelText());
        awayModeView.setActivated(lock.getExt().isAwayMode());

        if (lock.isShared()) {
            SharedKey key = lock.getExt().getSharedKey();
            if (key.getState() == 3) {
                getActivity().finish();
                return;
            }
            if (!key.isEnable()) {
                hideAnimation();
                operateButton.setBackgroundResource(R.drawable.operating_unavailable_s);
                operateButton.setEnabled(false);
                return;
            }
        }
        operateButton.setEnabled(true);
        // Status 2 and 3 show the button activated or not, 4 loops the connecting animation, 5
        // and 6 play open or close (looping on the Wi-Fi channel until a later status), any other
        // value shows the connection drawable.
        switch (lock.getStatus()) {
            case 2:
            case 3:
                hideAnimation();
                operateButton.setBackgroundResource(R.drawable.button_locklist_selector);
                operateButton.setActivated(lock.getStatus() == 2);
                break;
            case 4:
                playAnimation(LottieDrawable.INFINITE, R.raw.connection_s);
                break;
            case 5:
                playAnimation(lock.getChannel() == 2 ? LottieDrawable.INFINITE : 0,
                        lock.getChannel() == 2 ? R.raw.open_s_waiting : R.raw.open_s);
                break;
            case 6:
                playAnimation(lock.getChannel() == 2 ? LottieDrawable.INFINITE : 0,
                        lock.getChannel() == 2 ? R.raw.close_s_waiting : R.raw.close_s);
                break;
            default:
                hideAnimation();
                operateButton.setBackgroundResource(R.drawable.operating_connection_s);
                operateButton.setActivated(false);
                break;
        }
    }

    public final void playAnimation(int repeatCount, int animation) {
        operateAnimation.setRepeatCount(repeatCount);
        operateAnimation.setAnimation(animation);
        operateAnimation.playAnimation();
        operateAnimation.setVisibility(View.VISIBLE);
        operateButton.setVisibility(View.GONE);
    }

    public final void hideAnimation() {
        if (operateButton.getVisibility() != View.GONE) {
            return;
        }
        operateButton.setVisibility(View.VISIBLE);
        operateAnimation.setRepeatCount(0);
        operateAnimation.cancelAnimation();
        operateAnimation.setVisibility(View.GONE);
    }

    @Override
    public void onProgress(int progress, String did) {
        if (!getID().equals(did)) {
            return;
        }
        lock.recLastOperation();
        lock.setStatus(progress);
        runOnMain(refreshRunnable);
        lastUpdateTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onOperateResult(String did, int result) {
        if (!getID().equals(did)) {
            return;
        }
        lock.setStatus(result);
        // The operate animation stays up for at least 1.5 s from the last progress.
        long delay = 1500L - (SystemClock.elapsedRealtime() - lastUpdateTime);
        runDelayedOnMain(delay, refreshRunnable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvLockStatusUpdated(LockStatusUpdatedEvent event) {
        onOperateResult(event.deviceId, event.status);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvDeviceListRefreshed(DeviceListRefreshedEvent event) {
        refreshViews();
    }

    @Override
    public void onLockFailed(KdsLock lock, AlfredError error) {
        refreshViews();
    }

    @Override
    public void onLockChanged(KdsLock lock) {
        refreshViews();
        if (lock.getExt().isInitialAdminCodes()) {
            SnackbarUtils.showShort(R.string.lock_admin_codes_reset_warning, rootView);
        }
    }

    @Override
    public void onLockUpdated(KdsLock lock) {
        refreshViews();
    }

    @Override
    public void onLockRefreshed(KdsLock lock) {
        refreshViews();
    }

    @Override
    public void onResumeSafe() {
        refreshViews();
        leaving = false;
        // A connected lock gets its clock set first; the chain then starts the status polling.
        if (lockManager.isLockReachable(getID())) {
            showConfirm(getID(), true, null, setTimeTask, false);
        } else {
            startQueryStatus(500);
        }
    }

    @Override
    public void onStopSafe() {
        if (!leaving) {
            stopQueryStatus();
        }
    }

    @Override
    public void onDestroyViewSafe() {
        mainHandler.removeCallbacks(refreshRunnable);
        waitingDialog.dismiss();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Back is consumed within 2000 ms of the last operation, so the screen stays open.
     */
    public final boolean interceptBackPress() {
        long elapsed = lock.sinceLastOperation();
        if (elapsed < 2000L) {
            logChunks("Just " + elapsed + " milliseconds since the last operate, skip!");
            return true;
        }
        leaving = true;
        return false;
    }
}
