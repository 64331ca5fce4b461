package com.elrifen.home.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrifen.home.ui.auth.SignInActivity;
import com.elrifen.jni.database.AlfredDb;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.SharedPrefs;
import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.PhoneLauncher;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

import java.util.function.BooleanSupplier;

import static android.Manifest.permission.*;
import static org.robolectric.Shadows.shadowOf;

/** The cloud stand-in with one account, the permissions granted as the user would, and steps shared by the auth tests. */
public abstract class AuthTestBase {
    static final String USER = "ann@example.com", PASSWORD = "Secret123";
    CloudStandIn cloud;

    /** Robolectric keeps the app's statics from test to test; a phone runs each start in a new
     *  process. Drops the ones that hold the previous test's database and settings files. */
    static void newProcess(Context app) {
        AlfredDb.instance = null;
        SharedPrefs.preferences = null;
        ApiHolder.context = app;
    }

    @Before
    public void startCloud() throws Exception {
        newProcess(RuntimeEnvironment.getApplication());
        cloud = CloudStandIn.start(PhoneLauncher.CLOUD_PORT);
        cloud.addAccount(USER, PASSWORD);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, POST_NOTIFICATIONS,
                BLUETOOTH_SCAN, BLUETOOTH_CONNECT, NEARBY_WIFI_DEVICES);
    }

    @After
    public void stopCloud() {
        PhoneLauncher.closeAll();
        cloud.stop();
        newProcess(null);
    }

    /** Fills the sign-in form, presses the button and follows the screens it opens. */
    static Activity signIn(SignInActivity screen, String user, String password) throws InterruptedException {
        screen.usernameInput.setText(user);
        screen.passwordInput.setText(password);
        screen.loginButton.performClick();
        return PhoneLauncher.follow(screen, 20000);
    }

    /** From the launcher to the main screen through the full sign-in form. */
    static Activity launchAndSignIn() throws InterruptedException {
        return signIn((SignInActivity) PhoneLauncher.launchAndRoute(20000), USER, PASSWORD);
    }

    /** The controller PhoneLauncher drives the screen with, to move it to the background and back.
     *  Screens that finished are first taken down as the phone does (PhoneLauncher leaves them
     *  started), so that the app's count of started screens is right. */
    @SuppressWarnings("unchecked")
    static ActivityController<?> controllerOf(Activity screen) throws ReflectiveOperationException {
        Field opened = PhoneLauncher.class.getDeclaredField("opened");
        opened.setAccessible(true);
        ActivityController<?> found = null;
        for (ActivityController<?> c : (List<ActivityController<?>>) opened.get(null)) {
            if (c.get() == screen) found = c;
            else if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
        }
        if (found == null) throw new AssertionError(screen + " was not opened by PhoneLauncher");
        return found;
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Every text shown in the view tree, one per line (snackbars included: they join the content view). */
    static String shown(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(shown(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
