package com.elrifen.home.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.ui.auth.ResetAccountActivity;
import com.elrifen.home.ui.auth.SignInActivity;
import com.elrifen.home.ui.auth.WelcomeSignInActivity;
import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.stubs.PhoneLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: a user who signed in before, with the token still valid or run out. */
@RunWith(RobolectricTestRunner.class)
public class ReturningUserTest extends AuthTestBase {

    @Test
    public void unexpiredTokenRoutesTheSplashStraightToTheMainScreen() throws Exception {
        assertSame(MainActivity.class, launchAndSignIn().getClass());
        PhoneLauncher.closeAll();

        assertSame(MainActivity.class, PhoneLauncher.launchAndRoute(20000).getClass());
    }

    @Test
    public void expiredTokenOpensWelcomeSignInWithItsMenu() throws Exception {
        cloud.refreshTtl = 1;
        launchAndSignIn();
        PhoneLauncher.closeAll();
        Thread.sleep(2000);

        WelcomeSignInActivity welcome = (WelcomeSignInActivity) PhoneLauncher.launchAndRoute(20000);
        assertEquals(USER, welcome.userName);
        welcome.findViewById(R.id.txt_sign_in_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.view_bottom_menu_list);
        menu.getChildAt(1).findViewById(R.id.view_bottom_menu_label).performClick();
        Intent reset = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ResetAccountActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals(USER, reset.getStringExtra("UserName"));
        menu.getChildAt(0).findViewById(R.id.view_bottom_menu_label).performClick();
        Intent full = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), full.getComponent().getClassName());

        cloud.refreshTtl = 30L * 86400;
        welcome.passwordInput.setText(PASSWORD);
        welcome.loginButton.performClick();
        Activity screen = PhoneLauncher.follow(welcome, 20000);
        assertSame(MainActivity.class, screen.getClass());
    }
}
