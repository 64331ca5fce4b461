/*
 * Startup screen that builds the app's shared global state before sending the user on. initViews
 * either finishes at once, when another entry screen is already open, or starts InitThread.
 * InitThread records device, locale and time zone details in a LocalInfo object. It then creates
 * notification channels, finds the Bluetooth adapter and configures the shared OkHttp client.
 * After that it wires the device, family and event controllers. Last, it either posts
 * showDialogTask with a startup message or sets up tabs and background loaders and posts
 * routeTask. routeTask chooses sign-in, pattern lock or the main screen, then closes the splash.
 * handleIntent stores incoming share and link data on AgreementSettings, both at creation and for
 * later intents.
 */
package com.elrifen.jni.splash;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.elrifen.home.R;
import com.elrifen.home.app.MyStartActivity;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.business.smartlock.LockController;
import com.elrifen.home.core.net.okgo.cache.CacheMode;
import com.elrifen.home.model.AlexaService;
import com.elrifen.home.model.IncomingShare;
import com.elrifen.home.model.LocalInfo;
import com.elrifen.home.model.TabItem;
import com.elrifen.home.ui.add.gateway.AddGatewayActivity;
import com.elrifen.home.ui.add.lock.AddLockActivity;
import com.elrifen.home.ui.auth.SignInActivity;
import com.elrifen.home.ui.auth.WelcomeSignInActivity;
import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.home.ui.patternlock.PatternLockActivity;
import com.elrifen.jni.account.AccountManager;
import com.elrifen.jni.async.ParamRunnable2;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.binding.ClassBinding;
import com.elrifen.jni.channel.ChannelFactory;
import com.elrifen.jni.compat.NotificationCompat;
import com.elrifen.jni.cloudapi.RequestInterceptor;
import com.elrifen.jni.cloudapi.SignatureInterceptor;
import com.elrifen.jni.common.ByteUtils;
import com.elrifen.jni.config.ConfigStore;
import com.elrifen.jni.cookie.CookieJarBridge;
import com.elrifen.jni.cookiestore.CookieStore;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.data.EventMessageManager;
import com.elrifen.jni.data.FamilyMemberManager;
import com.elrifen.jni.data.LocalDeviceManager;
import com.elrifen.jni.database.AlfredDb;
import com.elrifen.jni.devicelist.DeviceListFragment;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.family.FamilyTabFragment;
import com.elrifen.jni.handlers.RequestHandler;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.http2.HttpClientHolder;
import com.elrifen.jni.httpclient.OkHttpClientHolder;
import com.elrifen.jni.inbox.InboxFragment;
import com.elrifen.jni.model.ModelAbilityManager;
import com.elrifen.jni.profile.ProfileFragment;
import com.elrifen.jni.state.AgreementSettings;
import com.elrifen.jni.timezone.TimeZoneLoader;
import com.elrifen.jni.util.AccountStore;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SharedPrefs;
import com.elrifen.library.model.SigninAccountInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public abstract class SplashActivity extends BaseTaskActivity {
    /**
     * Stays false during normal startup; only showDialogTask sets it to true, and onBackPressed
     * exits the app only while it is true.
     */
    public boolean exitEnabled;
    /**
     * Receives its message through params, which InitThread fills before posting; only the first
     * element is read.
     */
    public final ParamRunnable2<String> showDialogTask = new ParamRunnable2<String>() {

        @Override
        public final void execute(String... messages) {
            // Set before the dialog appears, so once the message is up the back key also exits
            // instead of being ignored.
            SplashActivity.this.exitEnabled = true;
            // The dialog's listener is ExitClickListener, so clicking it ends the app rather than
            // continuing startup.
            new NotifyDialog(SplashActivity.this, messages[0], new ExitClickListener()).show();
            // Drops the message after use so the task holds no params once it has run.
            this.params = null;
        }
    };
    public final ParamRunnable2<Void> routeTask = new ParamRunnable2<Void>() {

        @Override
        public final void execute(Void... voids) {
            // When MainActivity is already open no new screen is started and only this splash is
            // finished below.
            if (!SessionApplication.isActivityOpen(MainActivity.class)) {
                AccountManager.getInstance();
                SigninAccountInfo info = AccountManager.getSigninAccountInfo();
                // Signed in while an access token exists and the refresh token has not expired
                boolean authorized = info != null && !TextUtils.isEmpty(info.getAccessToken())
                        && System.currentTimeMillis() / 1000L < info.getRefreshExpiresIn();
                // The expiry is compared in seconds: with refreshExpiresIn 1000, a clock of 999500
                // ms gives 999, which counts as authorized, while 1000000 ms gives 1000, which
                // sends the user to sign-in.
                if (!authorized) {
                    SessionApplication.openSignIn(SplashActivity.this);
                } else if (ConfigStore.getInstance().getTtl() > 0) {
                    if (ConfigStore.getInstance().isPatternLockEnabled()) {
                        SplashActivity.this.printLongChunked("Pattern lock will show");
                        Intent intent = new Intent(SplashActivity.this, PatternLockActivity.class);
                        // Always true here, since this branch is reached only when authorized.
                        intent.putExtra("Login", authorized);
                        SplashActivity.this.startActivity(intent);
                    } else {
                        SplashActivity.this.printLongChunked("Auto login ...");
                        SessionApplication.enterMainScreen(SplashActivity.this);
                    }
                } else {
                    SplashActivity.this.printLongBuffered("Pattern lock TTL is out, need to manual login!");
                    SessionApplication.openSignIn(SplashActivity.this);
                }
            }
            // Runs on every path, including when MainActivity was already open, so the splash
            // never stays in the back stack.
            SplashActivity.this.finish();
        }
    };

    @Override // com.elrifen.home.base.BaseTaskActivity
    public final void initViews() {
        // The theme has to be applied before setContentView so the layout is inflated with the
        // full-screen style.
        setTheme(R.style.Theme_Alfred_FullScreen);
        setContentView(R.layout.activity_splash);
        // Runs before the early-exit check, so link data is stored even when this splash closes
        // immediately.
        handleIntent(getIntent());
        // If any of these four screens is open, startup has already run; finishing here keeps
        // InitThread from rebuilding the HTTP client and the other globals a second time.
        if (SessionApplication.isActivityOpen(MainActivity.class) || SessionApplication.isActivityOpen(SignInActivity.class) || SessionApplication.isActivityOpen(WelcomeSignInActivity.class) || SessionApplication.isActivityOpen(PatternLockActivity.class)) {
            printLongChunked("APP was init already, skip!");
            finish();
            return;
        }
        // Back stays disabled during setup; the slow initialization runs on its own thread instead
        // of inside initViews.
        this.exitEnabled = false;
        new InitThread().start();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Links delivered to an existing instance are recorded the same way as the launch intent.
        handleIntent(intent);
    }

    public final void handleIntent(Intent intent) {
        // The action can be null, which the %s format prints as "null".
        printFormattedChunked("# Incoming action %s", intent.getAction());
        Uri data = intent.getData();
        if (data != null) {
            printFormattedChunked("# appLinkData        : %s", data.toString());
            printFormattedChunked("# appLinkData.Scheme : %s", data.getScheme());
            printFormattedChunked("# appLinkData.Host   : %s", data.getHost());
            printFormattedChunked("# appLinkData.Path   : %s", data.getPath());
            printFormattedChunked("# appLinkData.Query  : %s", data.getQuery());
            // Takes the host minus its first four characters, so a host "abcdXYZ" gives "XYZ"; it
            // expects a host of at least four characters, since substring(4) throws on shorter
            // ones.
            if (TextUtils.equals(data.getScheme(), "com.example.smarthome") && !TextUtils.isEmpty(data.getHost())) {
                AgreementSettings.incomingShare = new IncomingShare(data.getHost().substring(4));
            }
            // Checked independently of the scheme test above; when the host matches, the full link
            // string is kept on AgreementSettings.
            if (TextUtils.equals(data.getHost(), "apps.smarthome-links.example")) {
                AgreementSettings.alexaService = new AlexaService(data.toString());
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // There is no super call, so back does nothing until showDialogTask has set exitEnabled.
        if (this.exitEnabled) {
            SessionApplication.exitApp();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Set before super.onCreate, so the value is already in place for anything the base class
        // runs during creation.
        AgreementSettings.startState = 1;
        super.onCreate(bundle);
    }

    /**
     * Background setup run once per fresh start from initViews; its last step posts either
     * showDialogTask or routeTask.
     */
    public final class InitThread extends Thread {

        @Override
        public final void run() {
            // Versions are compared part by part, numerically where both parts are digits.
            if (AppUtils.compareVersions((String) SharedPrefs.get("", "new-version"), ApiHolder.getVersionName()) < 0) {
                // The stored version only moves forward: a saved 1.2 against a running 1.10
                // compares below it, so 1.10 is saved.
                SharedPrefs.put("new-version", ApiHolder.getVersionName());
            }
            LocalInfo localInfo = new LocalInfo();
            // The ID is kept in AccountStore preferences so it stays the same across launches; an
            // empty value or "unknown" in any letter case is replaced by a random UUID, which is
            // then saved.
            String savedDeviceId = AccountStore.getInstance(SplashActivity.this).prefs.getString("DEVICE_ID", "");
            localInfo.deviceId = savedDeviceId;
            if (TextUtils.isEmpty(savedDeviceId) || localInfo.deviceId.equalsIgnoreCase("unknown")) {
                localInfo.deviceId = UUID.randomUUID().toString();
                // apply writes in the background, while the new ID is already used from localInfo
                // right away.
                AccountStore.getInstance(SplashActivity.this).prefs.edit().putString("DEVICE_ID", localInfo.deviceId).apply();
            }
            SplashActivity.this.printFormattedChunked("## Device ID          : %s", localInfo.deviceId);
            SplashActivity.this.printFormattedChunked("## Device Brand       : %s", Build.BRAND);
            localInfo.deviceName = Build.MODEL;
            SplashActivity.this.printFormattedChunked("## Device Model       : %s", Build.MODEL);
            localInfo.timeZone = TimeZone.getDefault();
            SplashActivity.this.printFormattedChunked("## TimeZone display   : %s", localInfo.timeZone.getDisplayName());
            SplashActivity.this.printFormattedChunked("## TimeZone String    : %s", localInfo.timeZone.toString());
            Configuration configuration = SplashActivity.this.getResources().getConfiguration();
            // Configuration.getLocales exists from API 24; older versions read the single locale
            // field, and index 0 is the primary locale.
            if (Build.VERSION.SDK_INT < 24) {
                localInfo.locale = configuration.locale;
            } else {
                localInfo.locale = configuration.getLocales().get(0);
            }
            SplashActivity.this.printFormattedChunked("## getDisplayName     : %s", localInfo.locale.getDisplayName());
            SplashActivity.this.printFormattedChunked("## getLanguage        : %s", localInfo.locale.getLanguage());
            SplashActivity.this.printFormattedChunked("## getCountry         : %s", localInfo.locale.getCountry());
            SplashActivity.this.printFormattedChunked("## getDisplayLanguage : %s", localInfo.locale.getDisplayLanguage());
            SplashActivity.this.printFormattedChunked("## getDisplayCountry  : %s", localInfo.locale.getDisplayCountry());
            // One LocalInfo object is shared by SessionApplication and ApiHolder, so both see the
            // same values.
            SessionApplication.instance.localInfo = localInfo;
            ApiHolder.localInfo = localInfo;
            // Notification channels exist only from API 26; on older versions no channels are
            // created.
            if (Build.VERSION.SDK_INT >= 26) {
                ArrayList<NotificationChannel> channels = new ArrayList<>();
                channels.add(ChannelFactory.addTipsChannel(AppUtils.getString(R.string.notification_channel_tips)));
                channels.add(NotificationCompat.createNoticeChannel(AppUtils.getString(R.string.notification_channel_notice)));
                NotificationManager notificationManager = (NotificationManager) SessionApplication.instance.getSystemService("notification");
                // A missing NotificationManager is only logged, and startup goes on without
                // channels.
                if (notificationManager == null) {
                    SplashActivity.this.printLong("!!!!!!!!!!!!!! NotificationManager get error !!!!!!!!!!!!!! ");
                } else {
                    notificationManager.createNotificationChannels(channels);
                }
            }
            // Looks first for the manager's adapter and then for the default adapter; with
            // neither, the two global adapter fields are left unset and only a log line records
            // it.
            BluetoothManager bluetoothManager = (BluetoothManager) SessionApplication.instance.getSystemService("bluetooth");
            BluetoothAdapter bluetoothAdapter = null;
            if (bluetoothManager == null) {
                SplashActivity.this.printLong("!!!!!!!!!!!!!! BluetoothManager get error !!!!!!!!!!!!!! ");
            } else {
                bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter == null) {
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                }
            }
            if (bluetoothAdapter == null) {
                SplashActivity.this.printLong("!!!!!!!!!!!!!! mBluetoothAdapter get error !!!!!!!!!!!!!! ");
            } else {
                SessionApplication.instance.bluetoothAdapter = bluetoothAdapter;
                ApiHolder.bluetoothAdapter = bluetoothAdapter;
            }
            // A null DAO is only logged; startup continues without it.
            if (AlfredDb.getInstance().getDatabase(SessionApplication.instance).getSigninAccountInfoDao() == null) {
                SplashActivity.this.printLong("!!!!!!!!!!!!!! Database init error !!!!!!!!!!!!!! ");
            }
            // A new builder replaces any earlier one. OkHttp runs application interceptors in the
            // order they are added, so RequestInterceptor sees each request before
            // SignatureInterceptor does.
            HttpClientHolder.clientBuilder = new OkHttpClient.Builder();
            HttpClientHolder.clientBuilder.addInterceptor(new RequestInterceptor(new RequestHandler(0)));
            HttpClientHolder.clientBuilder.addInterceptor(new SignatureInterceptor(new ByteUtils()));
            // Read, write and connect timeouts are all 10 seconds.
            HttpClientHolder.clientBuilder.readTimeout(10000L, TimeUnit.MILLISECONDS);
            HttpClientHolder.clientBuilder.writeTimeout(10000L, TimeUnit.MILLISECONDS);
            HttpClientHolder.clientBuilder.connectTimeout(10000L, TimeUnit.MILLISECONDS);
            // Cookies go through CookieJarBridge into a CookieStore built on the application
            // context.
            HttpClientHolder.clientBuilder.cookieJar(new CookieJarBridge(new CookieStore(SessionApplication.instance)));
            // The shared OkHttpClientHolder singleton is set to CacheMode.NO_CACHE, cacheTime -1
            // and retryCount 1 before it receives the built client.
            OkHttpClientHolder okHttpClientHolder = OkHttpClientHolder.Holder.INSTANCE;
            okHttpClientHolder.context = SessionApplication.instance;
            okHttpClientHolder.cacheMode = CacheMode.NO_CACHE;
            okHttpClientHolder.cacheTime = -1;
            okHttpClientHolder.retryCount = 1;
            OkHttpClient client = HttpClientHolder.clientBuilder.build();
            // A null client ends setup with a NullPointerException, so neither task is posted and
            // the splash stays on screen.
            if (client != null) {
                okHttpClientHolder.okHttpClient = client;
                DeviceManagerFacade facade = DeviceManagerFacade.getInstance();
                LocalDeviceManager localDeviceManager;
                // LocalDeviceManager is created lazily while the class lock is held, so concurrent
                // callers share a single instance.
                synchronized (LocalDeviceManager.class) {
                    if (LocalDeviceManager.instance == null) {
                        synchronized (LocalDeviceManager.class) {
                            if (LocalDeviceManager.instance == null) {
                                LocalDeviceManager.instance = new LocalDeviceManager();
                            }
                        }
                    }
                    localDeviceManager = LocalDeviceManager.instance;
                }
                // The facade gets all three controllers before either branch below, so they are in
                // place for the dialog path too.
                facade.deviceController = localDeviceManager;
                DeviceManagerFacade.getInstance().familyController = FamilyMemberManager.getInstance();
                DeviceManagerFacade.getInstance().eventController = EventMessageManager.getInstance();
                // Relies on the concrete activity being a MyStartActivity; a non-empty result is
                // shown as a message in the exit dialog instead of continuing startup.
                String startupConfig = ((MyStartActivity) SplashActivity.this).fetchStartupConfig();
                if (!TextUtils.isEmpty(startupConfig)) {
                    ParamRunnable2<String> task = SplashActivity.this.showDialogTask;
                    // The copied array always has one element, so the length check always passes
                    // and the task receives the message.
                    String[] params = Arrays.copyOf(new String[]{startupConfig}, 1);
                    if (params.length != 0) {
                        task.params = Arrays.copyOf(params, params.length);
                    }
                    // Zero delay: the dialog task is simply queued through postDelayed.
                    SplashActivity.postDelayed(0L, task);
                } else {
                    // Tab order is device list, family, inbox and profile; the list is assigned to
                    // ApiHolder first, and later adds go through that field to the same list.
                    ArrayList<TabItem> tabItems = new ArrayList<>();
                    ApiHolder.tabItems = tabItems;
                    tabItems.add(new TabItem(new DeviceListFragment()));
                    ApiHolder.tabItems.add(new TabItem(new FamilyTabFragment()));
                    ApiHolder.tabItems.add(new TabItem(new InboxFragment()));
                    ApiHolder.tabItems.add(new TabItem(new ProfileFragment()));
                    // Two add-device choices, each pairing a drawable with the activity it opens.
                    ArrayList<ClassBinding> bindings = new ArrayList<>();
                    ApiHolder.addDeviceBindings = bindings;
                    bindings.add(new ClassBinding(R.drawable.bind_step0_model_1, AddLockActivity.class));
                    ApiHolder.addDeviceBindings.add(new ClassBinding(R.drawable.bind_step0_model_2, AddGatewayActivity.class));
                    ApiHolder.lockController = LockController.getInstance();
                    TimeZoneLoader timeZoneLoader = TimeZoneLoader.getInstance();
                    Thread timezoneThread = timeZoneLoader.timezoneThread;
                    // Each of the three loaders is started only when its thread is missing or has
                    // ended, so a repeated run never starts a second copy while one is still
                    // alive.
                    if (timezoneThread == null || !timezoneThread.isAlive()) {
                        timeZoneLoader.timezoneThread = timeZoneLoader.new TimezoneThread();
                        timeZoneLoader.timezoneThread.start();
                    }
                    TimeZoneLoader timeZoneListLoader = TimeZoneLoader.getInstance();
                    Thread timezoneListThread = timeZoneListLoader.timezoneListThread;
                    if (timezoneListThread == null || !timezoneListThread.isAlive()) {
                        timeZoneListLoader.timezoneListThread = timeZoneListLoader.new TimezoneListThread();
                        timeZoneListLoader.timezoneListThread.start();
                    }
                    ModelAbilityManager modelAbilityManager = ModelAbilityManager.getInstance();
                    Thread thread = modelAbilityManager.initThread;
                    if (thread == null || !thread.isAlive()) {
                        modelAbilityManager.initThread = modelAbilityManager.new InitTask();
                        modelAbilityManager.initThread.start();
                    }
                    // Copy the netmgr asset to local storage when it is missing
                    File netmgrFile = ApiHolder.getNetmgrFile();
                    // Only the immediate parent is created, with mkdir rather than mkdirs; if that
                    // fails, the copy is skipped and only the failure is logged.
                    if (!netmgrFile.exists()) {
                        boolean parentReady = true;
                        if (!netmgrFile.getParentFile().exists()) {
                            boolean mkdir = netmgrFile.getParentFile().mkdir();
                            SplashActivity.this.printFormatted("#### mkdir for \"%s\" %s ####", netmgrFile.getPath(), mkdir ? "success" : "failed!");
                            parentReady = mkdir;
                        }
                        if (parentReady) {
                            ApiHolder.copyAsset("netmgr", netmgrFile.getPath());
                            // The copy's outcome is judged by checking again whether the file
                            // exists, since copyAsset's result is not used.
                            SplashActivity.this.printFormatted("#### Copy %s from assets to \"%s\" %s ####", "netmgr", netmgrFile.getPath(), !netmgrFile.exists() ? "failed!" : "success");
                            if (netmgrFile.exists()) {
                                SplashActivity.this.printFormatted("#### Exists \"%s\" ####", netmgrFile.getPath());
                            }
                        }
                    } else {
                        SplashActivity.this.printFormatted("#### Exists \"%s\" ####", netmgrFile.getPath());
                    }
                    // Routing is posted only after every setup step on this branch has run.
                    SplashActivity.post(SplashActivity.this.routeTask);
                }
            } else {
                throw new NullPointerException("okHttpClient == null");
            }
        }
    }
}
