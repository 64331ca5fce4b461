package com.elrifen.home.auth;

import android.app.Activity;
import android.content.Context;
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

    /** Every text shown in the view tree, one per line (snackbars included: they join the content view). */
    static String shown(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(shown(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
