/*
 * Hosts the home screen: a toolbar, a tab pager and a tab strip, and it starts the step sequence
 * inherited from SetupActivity once its views exist. It subscribes on EventBus to foreground,
 * background, token and reset events. Going to the background schedules a delayed Bluetooth
 * disconnect. Coming back cancels that disconnect, may show the pattern lock or force a logout,
 * and then refreshes the account token. Lock callbacks from the base class are forwarded to every
 * tab fragment that implements LockCallback, and the options menu shows only the action that
 * belongs to the current tab.
 */
package com.elrifen.home.ui.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.SigninBean;
import com.elrifen.home.model.TabItem;
import com.elrifen.home.ui.add.AddDeviceActivity;
import com.elrifen.home.ui.family.MemberCreateActivity;
import com.elrifen.home.ui.inbox.EventMessageActivity;
import com.elrifen.home.ui.patternlock.PatternLockActivity;
import com.elrifen.home.widget.AlfredViewPager;
import com.elrifen.jni.account.AccountManager;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.autounlock.AutoUnlockBaseFragment;
import com.elrifen.jni.async.ParamRunnable;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.devicelist.DeviceListFragment;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.elrifen.jni.events.BackgroundEvent;
import com.elrifen.jni.events.ForegroundEvent;
import com.elrifen.jni.events.RefreshAccountTokenEvent;
import com.elrifen.jni.event.DeviceListRefreshedEvent;
import com.elrifen.jni.events.ResetEvent;
import com.elrifen.jni.family.FamilyTabFragment;
import com.elrifen.jni.setup.SetupActivity;
import com.elrifen.jni.setup.SetupCallback;
import com.elrifen.jni.setup.TabPagerAdapter;
import com.elrifen.jni.setup.TabSelectionListener;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.inbox.InboxFragment;
import com.elrifen.jni.kdslock.LockCallback;
import com.elrifen.jni.config.ConfigStore;
import com.elrifen.jni.tasks.TaskExecutor;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SharedPrefs;
import com.elrifen.jni.util.SnackbarUtils;
import com.elrifen.library.model.SigninAccountInfo;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends SetupActivity implements SetupCallback {
    public static final int NO_ID = 0;
    public AlfredViewPager viewPager;
    public TabPagerAdapter pagerAdapter;
    public TextView toolbarTitle;
    /**
     * Elapsed-realtime stamp set on each BackgroundEvent and compared with the return time to
     * decide whether the pattern lock check runs; it stays 0 until the first background event.
     */
    public long backgroundSinceMillis;
    /**
     * Wall-clock time of the last back press that showed the exit hint; starting at 0 makes the
     * first press always show the hint.
     */
    public long lastBackPressTime = 0;

    /**
     * Completion callback for a forced sign-out: its argument is set to this activity just before
     * the sign-out is scheduled, and it hides the loading indicator and closes that activity.
     */
    public final ParamRunnable logoutCallback = new ParamRunnable<Activity>() {
        @Override
        public final void execute(Activity activity) {
            loading.hide();
            activity.finish();
        }
    };

    /**
     * Posted 10 seconds after going to the background and removed on return, so the lock
     * connection is dropped only if the app stays away at least that long.
     */
    public final Runnable backgroundTimeoutTask = new Runnable() {
        @Override
        public final void run() {
            printLongChunked("!!! Stayed in the background for a long time, try to disconnect bluetooth connection ...");
            // The preference defaults to false, so without an explicit opt-in the connection is
            // dropped.
            Boolean keepConnection = (Boolean) SharedPrefs.get(Boolean.FALSE, "keep-ble-connection");
            if (keepConnection) {
                printLongBuffered("!!! Keep connection required, skip to disconnect");
                return;
            }
            lockManager.disconnect();
        }
    };

    @Override
    public final void initViews() {
        // A restart request skips all view setup and EventBus registration; the activity restarts
        // the app and closes itself.
        if (getIntent().getBooleanExtra("Restart", false)) {
            restartApp();
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        //init ViewPager + init Fragments for tabs
        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());

        viewPager = findViewById(R.id.view_pager_main);
        viewPager.setAdapter(pagerAdapter);

        final TabLayout tabLayout = findViewById(R.id.lyt_tabs_main);
        tabLayout.addOnTabSelectedListener(new TabSelectionListener(this));
        tabLayout.setupWithViewPager(viewPager);
        // Each tab gets its custom view separately; an exception for one position, such as a null
        // tab, is swallowed so the remaining tabs are still set up.
        for (int position = 0; position < tabLayout.getTabCount(); position++) {
            try {
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                tab.setCustomView(pagerAdapter.createTabView(position));
            } catch (Exception ex) {
                /*Nothing do here*/
            }
        }

        //register
        EventBus.getDefault().register(this);

        // Resets the step counter to 0 and stamps the start time before running the current step;
        // registering first means sticky foreground, background or reset events posted earlier are
        // delivered here on registration.
        printLongChunked("############# onStartInit #############");
        stepIndex = 0;
        stepStartTime = SystemClock.elapsedRealtime();
        runCurrentStep();
    }

    @Override
    public final void releaseResources() {
        // Mirrors the registration in initViews so the bus stops delivering events to this
        // activity once it is released.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onPlayServicesResult(boolean error) {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = pagerAdapter.getItem(i);
            if (fragment instanceof AutoUnlockBaseFragment) {
                // auto-unlock fragments take no action on this result
            }
        }
    }

    /**
     * Refresh the sign-in state of current account
     *
     * @param showPatternLock if true, resumeFromBackground() is called once the refresh has finished
     */
    public final void refreshSigninState(final boolean showPatternLock) {
        // Both tokens must be present; otherwise no request is made and resumeFromBackground is
        // not reached on this path.
        SigninAccountInfo signinAccountInfo = AccountManager.getSigninInfo();
        if (signinAccountInfo == null || TextUtils.isEmpty(signinAccountInfo.getAccessToken()) || TextUtils.isEmpty(signinAccountInfo.getRefreshToken())) {
            printLongBuffered("Current account is not sign in, skip!");
            return;
        }

        ApiHolder.service.refreshToken(new ResponseHandler<SigninBean>() {
            @Override
            public final void onSucc(SigninBean result) {
                if (showPatternLock) {
                    resumeFromBackground();
                }
            }

            @Override
            public final void onFail(HttpFailure error) {
                HttpFailure failure = (HttpFailure) error;
                // Code 1009 is handled like success, so the resume still runs when requested.
                if (failure.code == 1009) {
                    if (showPatternLock) {
                        resumeFromBackground();
                    }
                } else if (failure.code > 0) {
                    SessionApplication.instance.logout(null, failure.message, null);
                }
            }
        });
    }

    @Override
    public final void onBackPressed() {
        // Two presses within 2000 ms exit the app. Example: a press at 0 ms shows the hint; a
        // second at 1500 ms exits, while one at 2500 ms shows the hint again and restarts the
        // window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
            lastBackPressTime = System.currentTimeMillis();
            SnackbarUtils.showIndefinite(R.string.app_exit_tips, contentView);
        } else {
            SessionApplication.exitApp();
        }
    }

    /**
     * Sticky, so a ForegroundEvent posted before registration is still delivered when this
     * activity registers; the event is removed at the end so a later registration does not receive
     * it again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvBackToForeground(ForegroundEvent event) {
        printLongChunked("onEvBackToForeground");
        // Cancels the pending disconnect when the app returns within the 10 second window.
        BaseTaskActivity.mainHandler.removeCallbacks(backgroundTimeoutTask);

        if (SessionApplication.isActivityOpen(PatternLockActivity.class)) {
            printLongChunked("Pattern lock is showing");
        } else if (SystemClock.elapsedRealtime() - backgroundSinceMillis < 10000L) {
            printLongChunked("Too shortly in background, skip check pattern lock");
        } else {
            // An expired TTL forces sign-out and returns early, so neither the pattern screen nor
            // the token refresh below runs.
            if (ConfigStore.getInstance().getTtl() <= 0) {
                printLongBuffered("Pattern lock TTL is out, force to logout!");
                loading.show();
                logoutCallback.argument = this;
                SessionApplication.instance.scheduleSignOut(null, logoutCallback);
                return;
            }

            if (ConfigStore.getInstance().shouldShowPattern()) {
                printLongChunked("Pattern lock will show");
                Intent intent = new Intent(this, PatternLockActivity.class);
                intent.putExtra("Login", false);
                startActivity(intent);
            }
        }

        // Runs whether or not the pattern screen was opened; a successful refresh calls
        // resumeFromBackground.
        refreshSigninState(true);

        ForegroundEvent stickyEvent = EventBus.getDefault().getStickyEvent(ForegroundEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvForeToBackground(BackgroundEvent event) {
        printLongChunked("onEvForeToBackground");
        // Uses elapsed realtime, the same clock as onEvBackToForeground, so wall-clock changes do
        // not affect the 10 second comparison.
        backgroundSinceMillis = SystemClock.elapsedRealtime();

        // disconnect bluetooth connection
        BaseTaskActivity.postDelayed(10000L, backgroundTimeoutTask);

        // Removed so this background event is not redelivered to subscribers that register later.
        BackgroundEvent stickyEvent = EventBus.getDefault().getStickyEvent(BackgroundEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    /*刷新签名*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvRefreshAccountToken(RefreshAccountTokenEvent event) {
        printLongChunked("onEvRefreshAccountToken");
        // Passes false: a refresh requested by this event never triggers resumeFromBackground.
        refreshSigninState(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvRefreshDevicesDone(DeviceListRefreshedEvent event) {
        printLongChunked("onEvRefreshDevicesDone()");
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvUpdatePushToken(ResetEvent event) {
        printLongChunked("onEvUpdatePushToken");
        // TaskExecutor is told about the token change and the sticky event is then cleared, so
        // each posted event is handled once.
        TaskExecutor.getInstance().notifyTokenChanged();
        ResetEvent stickyEvent = EventBus.getDefault().getStickyEvent(ResetEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    // The connection hooks of BaseLockActivity reach the tabs as their LockCallback events.
    @Override
    public final void onLockError(KdsLock lock, AlfredError error) {
        onFailed(lock, error);
    }

    @Override
    public final void onLockReady(KdsLock lock) {
        onStarted(lock);
    }

    @Override
    public final void onLockUpdated(KdsLock lock) {
        onSucceeded(lock);
    }

    @Override
    public final void onLockStatus(KdsLock lock) {
        onProgress(lock);
    }

    @Override
    public final void onFailed(KdsLock lock, AlfredError error) {
        // Fans the failure out to every adapter page implementing LockCallback and skips the rest;
        // the three forwarders below use the same loop for their own callback.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = pagerAdapter.getItem(i);
            if (fragment instanceof LockCallback) {
                ((LockCallback) fragment).onFailed(lock, error);
            }
        }
    }

    @Override
    public final void onStarted(KdsLock lock) {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = pagerAdapter.getItem(i);
            if (fragment instanceof LockCallback) {
                ((LockCallback) fragment).onStarted(lock);
            }
        }
    }

    @Override
    public final void onSucceeded(KdsLock lock) {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = pagerAdapter.getItem(i);
            if (fragment instanceof LockCallback) {
                ((LockCallback) fragment).onSucceeded(lock);
            }
        }
    }

    @Override
    public final void onProgress(KdsLock lock) {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = pagerAdapter.getItem(i);
            if (fragment instanceof LockCallback) {
                ((LockCallback) fragment).onProgress(lock);
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_homepage, menu);
        return true;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        printLongChunked("onNewIntent ...");
        // Same restart handling as initViews, for when the activity already exists and receives
        // the request as a new intent.
        if (intent.getBooleanExtra("Restart", false)) {
            restartApp();
            finish();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Each handled item only builds its Intent and the shared startActivity below launches it;
        // unknown ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_account_message:
                intent = new Intent(this, EventMessageActivity.class);
                intent.putExtra("RequestID", "AccountMessages");
                intent.putExtra("Title", AppUtils.getString(R.string.account_message_title));
                break;
            case R.id.main_add_device:
                intent = new Intent(this, AddDeviceActivity.class);
                break;
            case R.id.main_add_member:
                intent = new Intent(this, MemberCreateActivity.class);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Indexes ApiHolder.tabItems with the pager position directly, so that list must be
        // ordered like the pager pages.
        TabItem item = (TabItem) ApiHolder.tabItems.get(viewPager.getCurrentItem());
        // Each action is visible only on its matching tab: add-device on the device list,
        // add-member on the family tab, account messages on the inbox; any other tab shows none of
        // them.
        menu.findItem(R.id.main_add_device).setVisible(item.getFragment() instanceof DeviceListFragment);
        menu.findItem(R.id.main_add_member).setVisible(item.getFragment() instanceof FamilyTabFragment);
        menu.findItem(R.id.menu_account_message).setVisible(item.getFragment() instanceof InboxFragment);
        return true;
    }
}
