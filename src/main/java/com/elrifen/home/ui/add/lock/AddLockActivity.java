/*
 * Drives the add-lock wizard as a numbered step machine. Step 1 shows the preparation page, 2 the
 * scan page, 3 the admin-code page (skipped when the lock already has its codes), 4 the pairing
 * page and 5 the success page. Step 6 waits for fresh device details before opening the lock's
 * main page. advance, rewind and restart post tasks through BaseTaskActivity rather than acting at
 * once, and those tasks read and change the shared step field. Lock callbacks are relayed to the
 * lock fragments the fragment manager currently holds, and the lock set through setLockId is
 * discarded when the flow backs out to step 1 or 2 or reaches an unexpected step.
 */
package com.elrifen.home.ui.add.lock;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.KdsLockBean;
import com.elrifen.home.ui.kdslock.KdsLockMainActivity;
import com.elrifen.jni.async.ParamRunnable2;
import com.elrifen.jni.async.SafeFragment;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.binding3.AdminCodeFragment;
import com.elrifen.jni.binding3.BindingStateCheck;
import com.elrifen.jni.binding3.BindSuccessFragment;
import com.elrifen.jni.binding3.BindingScanFragment;
import com.elrifen.jni.binding3.PairingFragment;
import com.elrifen.jni.binding3.PrepareFragment;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.kdslock.BaseKdsLockFragment;
import com.elrifen.jni.kdslock.BaseLockActivity;
import com.elrifen.jni.event.DeviceDetailsEvent;
import com.elrifen.jni.event.DevicesChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

public class AddLockActivity extends BaseLockActivity implements BindingStateCheck {
    /**
     * Step value before the first advance. A rewind that brings the counter back to it finishes
     * the activity.
     */
    public static final int NO_STEP = 0;

    public FragmentManager fragmentManager;
    /**
     * Step pages are created lazily on first use and then kept, so replaying a step after a rewind
     * reuses the same instance.
     */
    public PrepareFragment discoverFragment;
    public BindingScanFragment pairFragment;
    public AdminCodeFragment adminCodesFragment;
    public PairingFragment pairingProgressFragment;
    public BindSuccessFragment bindingSuccessFragment;

    /**
     * Current step, 0 before start. advance raises it by one before its task runs, and
     * rewindToStep lowers it one step at a time.
     */
    public int step;
    /**
     * Device id of the lock being added. It is null until setLockId is called and is reset to null
     * when the flow falls back to step 1 or 2 or aborts.
     */
    public String lockId2;

    /**
     * Shows the page for the current step. The step value is read when the task runs, not when it
     * was posted.
     */
    public final ParamRunnable2<Object> stepTask = new ParamRunnable2<Object>() {
        @Override
        public final void execute(Object... params) {
            printLongChunked("Handle Step" + step + " task ...");

            switch (step) {
                case 1:
                    if (discoverFragment == null) discoverFragment = new PrepareFragment();
                    showStepFragment(discoverFragment);
                    break;
                case 2:
                    if (pairFragment == null) pairFragment = new BindingScanFragment();
                    showStepFragment(pairFragment);
                    break;
                // When this step is skipped through advance, no fragment is committed for it, so
                // later back-stack entries stop matching step numbers; the fallback loop in
                // rewindToStep covers that case.
                case 3:
                    // check if the connected lock already has its administrator codes
                    if (lockRepository.getLock(lockId2).getExt().isInitialAdminCodes()) {
                        // 无需设置管理员密码则直接下一步
                        advance();
                    } else {
                        if (adminCodesFragment == null) adminCodesFragment = new AdminCodeFragment();
                        showStepFragment(adminCodesFragment);
                    }
                    break;
                case 4:
                    // Back navigation is hidden while pairing; only a restart to step 1 turns it
                    // back on.
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    if (pairingProgressFragment == null) pairingProgressFragment = new PairingFragment();
                    showStepFragment(pairingProgressFragment);
                    break;
                case 5:
                    if (bindingSuccessFragment == null) bindingSuccessFragment = new BindSuccessFragment();
                    showStepFragment(bindingSuccessFragment);
                    break;
                case 6:
                    printLongChunked("We will try to refresh lock data ...");
                    loading.show();
                    // open the lock page anyway if no details arrive in time
                    BaseTaskActivity.postDelayed(10000L, refreshRunnable);
                    // A DeviceDetailsEvent received at step 6 ends the wait through
                    // onEvDeviceGotDetails. Whichever of the event and the timeout comes first
                    // also clears the other's pending timeout.
                    EventBus.getDefault().post(new DevicesChangedEvent(true));
                    break;
                default:
                    // Any step outside 1–6 abandons the flow: the connection is dropped, the
                    // partly added lock is removed and the page closes.
                    printLong("handleStepTask with illegal step " + step + "! Should not entered there!");
                    lockManager.disconnect();
                    DeviceManagerFacade.getInstance().removeLock(lockId2);
                    lockId2 = null;
                    finish();
                    break;
            }
        }
    };

    /**
     * Steps back by one, with the target computed when the task runs; for example, at step 3 it
     * calls rewindToStep(2).
     */
    public final ParamRunnable2<Object> rewindTask = new ParamRunnable2<Object>() {
        @Override
        public final void execute(Object... params) {
            rewindToStep(step - 1, params);
        }
    };

    /**
     * Goes back to step 1 from the current step, subject to the rules rewindToStep applies at
     * steps 4 and 5.
     */
    public final ParamRunnable2<Object> restartTask = new ParamRunnable2<Object>() {
        @Override
        public final void execute(Object... params) {
            rewindToStep(1, params);
        }
    };

    /**
     * Timeout fallback for step 6, posted with a 10-second delay.
     */
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public final void run() {
            openLockMainAndFinish();
        }
    };

    @Override
    public final void initViews() {
        setContentView(R.layout.activity_add_device_main);
        setSupportActionBar(findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.binding_lock_title);

        // Starting from NO_STEP, advance moves to step 1 and posts the page task.
        fragmentManager = getSupportFragmentManager();
        step = NO_STEP;
        advance();

        // Paired with the unregister in releaseResources; onEvDeviceGotDetails only receives
        // events while the activity is registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void releaseResources() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Replaces the content container with the step page and pushes one back-stack entry, named
     * after the page class, for each shown step. rewindToStep relies on these entries to go back.
     */
    public final void showStepFragment(SafeFragment stepFragment) {
        String fragmentTag = stepFragment.getClass().getSimpleName();
        try {
            FragmentManager fm = fragmentManager;
            FragmentTransaction tx = fm.beginTransaction();
            // Reordering lets the manager collapse consecutive replaces into their net change.
            tx.setReorderingAllowed(true);
            tx.replace(R.id.lyt_binding_main, stepFragment);
            tx.addToBackStack(fragmentTag);
            tx.commit();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final String getLockId() {
        return lockId2;
    }

    @Override
    public final void advance(Object... params) {
        ++step;
        ParamRunnable2<Object> toPost = stepTask;
        toPost.params = params;
        BaseTaskActivity.post(toPost);
    }

    /**
     * Relays to each added fragment that is a BaseKdsLockFragment; errors arrive there as
     * onLockFailed.
     */
    @Override
    public final void onLockError(KdsLock lock, AlfredError err) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment f : fragments) {
            if (f instanceof BaseKdsLockFragment) {
                ((BaseKdsLockFragment) f).onLockFailed(lock, err);
            }
        }
    }

    @Override
    public final void onLockStatus(KdsLock lock) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment f : fragments) {
            if (f instanceof BaseKdsLockFragment) {
                ((BaseKdsLockFragment) f).onLockRefreshed(lock);
            }
        }
    }

    @Override
    public final void onLockReady(KdsLock lock) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment f : fragments) {
            if (f instanceof BaseKdsLockFragment) {
                ((BaseKdsLockFragment) f).onLockChanged(lock);
            }
        }
    }

    @Override
    public final void onLockUpdated(KdsLock lock) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment f : fragments) {
            if (f instanceof BaseKdsLockFragment) {
                ((BaseKdsLockFragment) f).onLockUpdated(lock);
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            rewind();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvDeviceGotDetails(DeviceDetailsEvent event) {
        printFormattedChunked("EvDeviceGotDetails(\"%s\")", event.deviceId);
        // While refreshing (step 6), opens the lock page when no bean exists yet or when the
        // details are for the lock being added; details for other devices are ignored.
        KdsLockBean bean = lockRepository.getLock(lockId2);
        if (step == 6 && (bean == null || TextUtils.equals(bean.getDeviceID(), event.deviceId))) {
            openLockMainAndFinish();
        }
    }

    public final void openLockMainAndFinish() {
        loading.dismiss();
        // Clears every pending callback on the shared main handler, including the step-6 timeout,
        // so the main page is not opened a second time.
        BaseTaskActivity.mainHandler.removeCallbacksAndMessages(null);

        // without a bean only the page is finished
        KdsLockBean bean = lockRepository.getLock(lockId2);
        if (bean != null) {
            Intent intent = new Intent(this, KdsLockMainActivity.class);
            intent.putExtra("LockID", bean.getDid());
            startActivity(intent);
        }

        SessionApplication.finishAddDeviceActivities();
        finish();
    }

    @Override
    public final void onBackPressed() {
        rewind();
    }

    @Override
    public final void rewind(Object... params) {
        rewindTask.params = params;
        BaseTaskActivity.post(rewindTask);
    }

    @Override
    public final void restart(Object... params) {
        restartTask.params = params;
        BaseTaskActivity.post(restartTask);
    }

    @Override
    public final void setLockId(String deviceId) {
        lockId2 = deviceId;
    }

    @Override
    public final boolean isAdminOrPairingStep() {
        return (step == 3 || step == 4);
    }

    @Override
    public final int getStep() {
        return step;
    }

    /**
     * Lowers step one at a time through recursion until it equals toStep, then pops the back stack
     * to that step's page. Steps 1–3 always step back; step 4 steps back only for a restart to
     * step 1; step 5 never does; any other value aborts. Example, a restart from step 4: the
     * counter goes 4→3→2→1, the step-1 page is popped to, and the lock is disconnected and
     * removed. From step 1, a rewind to 0 finishes the activity instead.
     */
    public final void rewindToStep(int toStep, Object... params) {
        if (step == toStep) {
            // pop-out fragment view
            for (int i = toStep - 1; i >= 0; i--) {
                printFormattedChunked("Pop out to step%d view", step);
                boolean popSucc = fragmentManager.popBackStackImmediate(i, 0);
                printFormattedChunked("popBackStackImmediate(page%d) %s", i, popSucc ? "success" : "failed!");
                if (popSucc) {
                    break;
                }
            }

            printFormattedChunked("Now we are in step%d", step);

            // Landing on step 1 or 2 discards the lock picked so far.
            if (step == 1 || step == 2) {
                lockManager.disconnect();
                DeviceManagerFacade.getInstance().removeLock(lockId2);
                lockId2 = null;
            }

            return;
        }

        printLongChunked("Rewind Step" + step + " to Step" + toStep + " ...");
        switch (step) {
            case 1:
            case 2:
            case 3:
                // Pre-decrement: at step 1 this reaches 0 and closes the wizard instead of popping
                // a page.
                if (--step == 0) {
                    finish();
                } else {
                    rewindToStep(toStep);
                }
                break;
            case 4:
                if (toStep == 1) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    if (--step == 0) {
                        finish();
                    } else {
                        rewindToStep(toStep);
                    }
                } else {
                    // A plain rewind during pairing is ignored, and step stays at 4.
                    printLongBuffered("Pairing, rewind is forbidden!");
                }
                break;
            case 5:
                printLongBuffered("Binding success, rewind is forbidden!");
                break;
            // Step 6 and any other value land here and abandon the flow, as the default branch of
            // the step task does.
            default:
                printLong("handleRewindTask with illegal step " + step + "! Should not entered there!");
                lockManager.disconnect();
                DeviceManagerFacade.getInstance().removeLock(lockId2);
                lockId2 = null;
                finish();
                break;
        }
    }
}
