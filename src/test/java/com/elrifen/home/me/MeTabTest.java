package com.elrifen.home.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elrifen.home.R;
import com.elrifen.home.ui.WebViewActivity;
import com.elrifen.home.ui.auth.ChangePasswordActivity;
import com.elrifen.home.ui.auth.DeleteAccountActivity;
import com.elrifen.home.ui.auth.RenameAccountActivity;
import com.elrifen.home.ui.auth.SignInActivity;
import com.elrifen.home.ui.auth.WelcomeSignInActivity;
import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.home.ui.me.AboutActivity;
import com.elrifen.home.ui.me.AlexaLinkedView;
import com.elrifen.home.ui.me.ThirdPartyServiceView;
import com.elrifen.home.ui.patternlock.LockGestureLayout;
import com.elrifen.home.ui.patternlock.PatternLockActivity;
import com.elrifen.home.ui.patternlock.PatternLockSettingActivity;
import com.elrifen.home.ui.security.SecuritySettingsActivity;
import com.elrifen.home.widget.TallLabelView;
import com.elrifen.jni.account.AccountManager;
import com.elrifen.jni.config.ConfigStore;
import com.elrifen.jni.database.AlfredDb;
import com.elrifen.jni.util.SharedPrefs;
import com.elrifen.library.model.SigninAccountInfo;
import com.elrifen.jni.dialog.AppUpdateDialog;
import com.elrifen.jni.events.BackgroundEvent;
import com.elrifen.jni.events.ForegroundEvent;
import com.elrifen.jni.profile.ProfileFragment;
import com.elrifen.jni.settings.SettingsFragment;
import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.PhoneLauncher;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab's jobs, each from the tab as the app reaches it, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    static final String USER = "ann@example.com", PASSWORD = "Secret#1";
    private CloudStandIn cloud;
    private MainActivity main;
    private ProfileFragment me;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(PhoneLauncher.CLOUD_PORT);
        cloud.addAccount(USER, PASSWORD);
        // a fresh phone: the app's database and preferences of the last test are not this one's
        AlfredDb.instance = null;
        SharedPrefs.preferences = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.POST_NOTIFICATIONS", "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT", "android.permission.NEARBY_WIFI_DEVICES");
    }

    @After
    public void tearDown() {
        PhoneLauncher.closeAll();
        cloud.stop();
    }

    /** Signs in through the app's sign-in screen and opens the Me tab (the 4th). */
    private void openMeTab() throws Exception {
        SignInActivity signIn = (SignInActivity) PhoneLauncher.launchAndRoute(20000);
        signIn.usernameInput.setText(USER);
        signIn.passwordInput.setText(PASSWORD);
        signIn.loginButton.performClick();
        main = (MainActivity) next(signIn);
        main.viewPager.setCurrentItem(3);
        idle();
        me = (ProfileFragment) main.pagerAdapter.getItem(3);
    }

    /** Clicks the view and returns the screen the click leads to. */
    private static Activity click(Activity from, int id) throws Exception {
        return click(from.findViewById(id), from);
    }

    private static Activity click(View view, Activity from) throws Exception {
        view.performClick();
        return next(from);
    }

    /** Waits until the app opens a screen, then follows the route to where it rests. */
    private static Activity next(Activity from) throws Exception {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return PhoneLauncher.follow(from, 20000);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /** Draws a pattern over the dots (numbered 1..9) as a finger would. */
    private static void draw(LockGestureLayout pad, int... dots) {
        pad.requestLayout(); // the dots are made while measuring: a phone's next frame lays them out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (int dot : dots) {
            View v = pad.gestureViews[dot - 1];
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
                    (v.getLeft() + v.getRight()) / 2f, (v.getTop() + v.getBottom()) / 2f, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** Hands the finished screen's result to the screen that started it for a result. */
    private static void returnResult(Activity caller, Activity finished) {
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The phone's hold on an open screen, to move it through its lifecycle. */
    @SuppressWarnings("unchecked")
    private static ActivityController<?> phoneController(Activity screen) throws Exception {
        Field opened = PhoneLauncher.class.getDeclaredField("opened");
        opened.setAccessible(true);
        for (ActivityController<?> c : (List<ActivityController<?>>) opened.get(null)) if (c.get() == screen) return c;
        throw new IllegalStateException(screen + " is not open");
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void renameIsSentStoredAndShownOnTheTab() throws Exception {
        openMeTab();
        RenameAccountActivity rename = (RenameAccountActivity) click(main, R.id.img_me_nickname_editor);
        assertEquals(USER, rename.getNameText());
        rename.nameInput.setText("Ann");
        rename.findViewById(R.id.btn_rename_confirm).performClick();
        waitFor(rename::isFinishing);

        assertEquals("Ann", cloud.accounts.get(USER).alias);
        assertEquals("Ann", AccountManager.getSigninInfo().getAlias());
        phoneController(main).pause().resume(); // back on the tab
        assertEquals("Ann", me.nicknameText.getText().toString());
    }

    @Test
    public void securitySettingsShowTheLockOffAndNoPatternToChange() throws Exception {
        openMeTab();
        SecuritySettingsActivity security = (SecuritySettingsActivity) click(main, R.id.view_me_security);
        assertFalse(security.patternLockSwitch.isChecked());
        security.patternLockLabel.performClick();
        idle();
        assertNull("no pattern yet: nothing to change", shadowOf(security).getNextStartedActivity());
    }

    @Test
    public void securityRowShowsTheTitleItsLayoutGives() throws Exception {
        openMeTab();
        Activity security = click(main, R.id.view_me_security);
        TallLabelView row = security.findViewById(R.id.label_sec_change_password);
        assertEquals(security.getString(R.string.me_security_change_password), row.title.getText().toString());
    }

    private ChangePasswordActivity changePassword(String old, String next) throws Exception {
        openMeTab();
        ChangePasswordActivity screen = (ChangePasswordActivity) click(click(main, R.id.view_me_security),
                R.id.label_sec_change_password);
        screen.oldPasswordInput.setText(old);
        screen.newPasswordInput.setText(next);
        screen.confirmPasswordInput.setText(next);
        assertTrue(screen.submitButton.isEnabled());
        screen.submitButton.performClick();
        return screen;
    }

    @Test
    public void changedPasswordSignsOutAndTheNewOneSignsIn() throws Exception {
        ChangePasswordActivity screen = changePassword(PASSWORD, "Newer#Pass2");
        WelcomeSignInActivity welcome = (WelcomeSignInActivity) next(screen);
        assertEquals("Newer#Pass2", cloud.accounts.get(USER).password);

        welcome.passwordInput.setText("Newer#Pass2");
        welcome.loginButton.performClick();
        assertEquals(MainActivity.class, next(welcome).getClass());
    }

    @Test
    public void wrongOldPasswordChangesNothing() throws Exception {
        ChangePasswordActivity screen = changePassword("Wrong#Pass1", "Newer#Pass2");
        waitFor(() -> !screen.loading.dialog.isShowing());
        assertFalse(screen.isFinishing());
        assertEquals(PASSWORD, cloud.accounts.get(USER).password);
        assertEquals(cloud.accounts.get(USER).user, AccountManager.getUserName());
        assertTrue(AccountManager.getAccessToken() != null);
    }

    @Test
    public void deleteAccountIsRefusedWhileTheUserHostsDevices() throws Exception {
        JsonObject gateway = JsonParser.parseString("{device:{deviceId:'G1',deviceType:1,conType:1},"
                + "general:{deviceId:'G1',deviceType:1}}").getAsJsonObject();
        cloud.accounts.get(USER).devices.add(gateway);
        openMeTab();
        SecuritySettingsActivity security = (SecuritySettingsActivity) click(main, R.id.view_me_security);
        security.findViewById(R.id.label_sec_delete_account).performClick();
        idle();
        assertTrue(security.precheckErrorDialog.isShowing());
        assertFalse(security.deleteAccountDialog.isShowing());
    }

    @Test
    public void deletedAccountIsForgottenAndSignInOpens() throws Exception {
        openMeTab();
        SecuritySettingsActivity security = (SecuritySettingsActivity) click(main, R.id.view_me_security);
        security.findViewById(R.id.label_sec_delete_account).performClick();
        idle();
        DeleteAccountActivity delete = (DeleteAccountActivity) click(security.deleteAccountDialog.findViewById(R.id.label_dialog_ok), security);
        delete.usernameInput.setText(USER);
        delete.passwordInput.setText(PASSWORD);
        delete.confirmButton.performClick();

        assertEquals(SignInActivity.class, next(delete).getClass());
        assertFalse(cloud.accounts.containsKey(USER));
        assertNull(AccountManager.getSigninInfo());
    }

    @Test
    public void signOutFromTheTabOpensWelcomeSignIn() throws Exception {
        openMeTab();
        me.layout.findViewById(R.id.view_me_sign_out).performClick();
        idle();
        View ok = main.findViewById(com.google.android.material.R.id.snackbar_action);
        WelcomeSignInActivity welcome = (WelcomeSignInActivity) click(ok, main);
        assertEquals(USER, welcome.getIntent().getStringExtra("UserName"));
        assertNull(AccountManager.getSigninInfo().getAccessToken());
    }

    /** Turns the pattern lock on from the security screen, drawing 1-2-3-6 twice. */
    private SecuritySettingsActivity enablePattern() throws Exception {
        openMeTab();
        return turnPatternOn();
    }

    private SecuritySettingsActivity turnPatternOn() throws Exception {
        SecuritySettingsActivity security = (SecuritySettingsActivity) click(main, R.id.view_me_security);
        security.patternLockSwitch.setChecked(true);
        PatternLockSettingActivity setting = (PatternLockSettingActivity) next(security);
        draw(setting.gestureLayout, 1, 2, 3, 6);
        draw(setting.gestureLayout, 1, 2, 3, 6);
        returnResult(security, setting);
        return security;
    }

    @Test
    public void patternLockIsSetChangedGatesStartAndForegroundAndIsTurnedOff() throws Exception {
        SecuritySettingsActivity security = enablePattern();
        assertTrue(security.patternLockSwitch.isChecked());
        assertTrue(ConfigStore.getInstance().shouldShowPattern());

        // change: the old pattern, then the new one twice
        security.patternLockLabel.performClick();
        PatternLockSettingActivity setting = (PatternLockSettingActivity) next(security);
        draw(setting.gestureLayout, 1, 2, 3, 6);
        draw(setting.gestureLayout, 7, 5, 3, 6);
        draw(setting.gestureLayout, 7, 5, 3, 6);
        assertTrue(setting.isFinishing());

        // back from more than 10 s in the background
        EventBus.getDefault().postSticky(new BackgroundEvent());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        EventBus.getDefault().postSticky(new ForegroundEvent());
        PatternLockActivity gate = (PatternLockActivity) next(main);
        assertFalse(gate.getIntent().getBooleanExtra("Login", true));
        draw(gate.gestureLayout, 7, 5, 3, 6);
        assertTrue(gate.isFinishing());

        // the next start opens the gate, whose pattern leads to the main screen
        PhoneLauncher.closeAll();
        gate = (PatternLockActivity) PhoneLauncher.launchAndRoute(20000);
        assertTrue(gate.getIntent().getBooleanExtra("Login", false));
        draw(gate.gestureLayout, 7, 5, 3, 6);
        main = (MainActivity) next(gate);

        // off: only after the pattern is checked
        main.viewPager.setCurrentItem(3);
        idle();
        security = (SecuritySettingsActivity) click(((ProfileFragment) main.pagerAdapter.getItem(3)).layout
                .findViewById(R.id.view_me_security), main);
        security.patternLockSwitch.setChecked(false);
        gate = (PatternLockActivity) next(security);
        draw(gate.gestureLayout, 7, 5, 3, 6);
        returnResult(security, gate);
        assertFalse(security.patternLockSwitch.isChecked());
        assertFalse(ConfigStore.getInstance().isPatternLockEnabled());
    }

    @Test
    public void newPatternIsSavedForAnAccountWithoutAStoredPatternConfig() throws Exception {
        openMeTab();
        SigninAccountInfo account = AccountManager.getSigninInfo();
        account.setGesture(""); // an account record without a pattern-lock config
        AccountManager.getAccountDao().update(account);
        turnPatternOn();

        assertEquals(Arrays.asList(1, 2, 3, 6), ConfigStore.getInstance().getConfig(USER).pattern);
        assertTrue(ConfigStore.getInstance().shouldShowPattern());
    }

    @Test
    public void fiveWrongPatternsAtStartOpenSignIn() throws Exception {
        enablePattern();
        PhoneLauncher.closeAll();
        PatternLockActivity gate = (PatternLockActivity) PhoneLauncher.launchAndRoute(20000);
        for (int i = 0; i < 4; i++) draw(gate.gestureLayout, 9, 8, 7, 4);
        assertFalse(gate.isFinishing());
        draw(gate.gestureLayout, 9, 8, 7, 4);
        assertEquals(WelcomeSignInActivity.class, next(gate).getClass());
    }

    @Test
    public void aboutOpensMailAgreementAndPrivacy() throws Exception {
        openMeTab();
        AboutActivity about = (AboutActivity) click(main, R.id.view_me_about);
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@example.com")), mailApp);
        about.findViewById(R.id.label_about_our_mail).findViewById(R.id.txt_label_description).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());

        WebViewActivity agreement = (WebViewActivity) click(about, R.id.label_about_agreement);
        assertEquals(cloud.url() + "/agreement", shadowOf(agreement.webView).getLastLoadedUrl());
        WebViewActivity privacy = (WebViewActivity) click(about, R.id.label_about_privacy);
        assertEquals(cloud.url() + "/privacy", shadowOf(privacy.webView).getLastLoadedUrl());
    }

    @Test
    public void helpOpensTheServedPageFromTheStartupConfig() throws Exception {
        openMeTab();
        WebViewActivity help = (WebViewActivity) click(main, R.id.view_me_help);
        String url = shadowOf(help.webView).getLastLoadedUrl();
        assertEquals(cloud.url() + "/help", url);
        assertTrue(get(url).contains("<h1>Help Center</h1>"));
    }

    @Test
    public void forcedUpdateFromTheTabShowsItsNotesAndCannotBeCancelled() throws Exception {
        openMeTab();
        JsonObject release = new JsonObject();
        release.addProperty("lastVersion", "9.0");
        release.addProperty("priority", 9);
        release.addProperty("memoURL", cloud.url() + "/notes/9.0.md");
        cloud.appReleases.put("com.elrifen.home", release);
        cloud.profile.releaseNotes.put("/notes/9.0.md", "# Version 9.0\n\n* Faster unlock");

        main.findViewById(R.id.view_me_version).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.img_update_cancel).getVisibility());
        View notes = dialog.findViewById(R.id.view_update_info);
        waitFor(() -> shadowOf((android.webkit.WebView) notes).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((android.webkit.WebView) notes).getLastLoadDataWithBaseURL().data.contains("<h1>Version 9.0</h1>"));
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void alexaIsLinkedThroughTheReturnLinkThenReadAndUnlinked() throws Exception {
        openMeTab();
        // Nothing in the app shows the settings page, so it is hosted on the main screen here.
        SettingsFragment settings = new SettingsFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        View entry = settings.requireView().findViewById(R.id.view_settings_third_party);
        ThirdPartyServiceView services = (ThirdPartyServiceView) click(entry, main);
        assertFalse(services.alexaLinked);

        services.getBinding().viewServiceAlexa.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.label_dialog_ok).performClick();
        Intent[] browser = new Intent[1];
        waitFor(() -> (browser[0] = shadowOf(services).getNextStartedActivity()) != null);
        // The browser: the consent page sends the user back to the app's return link.
        HttpURLConnection consent = (HttpURLConnection) new URL(browser[0].getDataString()).openConnection();
        consent.setInstanceFollowRedirects(false);
        assertEquals(302, consent.getResponseCode());
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(consent.getHeaderField("Location")))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo app = services.getPackageManager().resolveActivity(back, 0);
        PhoneLauncher.start(back.setClassName(app.activityInfo.packageName, app.activityInfo.name));
        EventBus.getDefault().postSticky(new BackgroundEvent());
        EventBus.getDefault().postSticky(new ForegroundEvent());
        waitFor(() -> services.alexaLinked);
        assertTrue(cloud.profile.alexaLinked.contains(USER));
        assertEquals("Linked", services.getBinding().viewServiceAlexa.getDescription().getText().toString());

        // The next visit refreshes the token and reads the link status; then unlink.
        services.finish();
        ThirdPartyServiceView again = (ThirdPartyServiceView) click(entry, main);
        waitFor(() -> again.alexaLinked);
        again.getBinding().viewServiceAlexa.performClick();
        AlexaLinkedView linked = (AlexaLinkedView) next(again);
        linked.findViewById(R.id.btn_alexa_unlink).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.label_dialog_ok).performClick();
        waitFor(linked::isFinishing);
        returnResult(again, linked);
        assertFalse(again.alexaLinked);
        assertFalse(cloud.profile.alexaLinked.contains(USER));
    }
}
