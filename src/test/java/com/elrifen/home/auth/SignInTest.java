package com.elrifen.home.auth;

import android.app.Activity;

import com.elrifen.home.R;
import com.elrifen.home.ui.auth.SignInActivity;
import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.jni.account.AccountManager;
import com.elrifen.stubs.PhoneLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 1: the full sign-in form. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AuthTestBase {

    @Test
    public void inputChecksThenSignInOpensTheMainScreenWithTheAccountStored() throws Exception {
        SignInActivity form = (SignInActivity) PhoneLauncher.launchAndRoute(20000);
        form.usernameInput.setText("ann@");
        form.passwordInput.setText("x");
        form.passwordInput.setText("");
        assertEquals(form.getString(R.string.auth_error_username_illegal), form.usernameLayout.getError().toString());
        assertEquals(form.getString(R.string.auth_error_password_empty), form.passwordLayout.getError().toString());
        assertFalse(form.loginButton.isEnabled());

        Activity screen = signIn(form, USER, PASSWORD);

        assertNull(form.usernameLayout.getError());
        assertSame(MainActivity.class, screen.getClass());
        assertEquals(USER, AccountManager.getUserName());
    }

    @Test
    public void wrongPasswordShowsTheServerError() throws Exception {
        SignInActivity form = (SignInActivity) PhoneLauncher.launchAndRoute(20000);
        Activity screen = signIn(form, USER, "Wrong999");

        assertSame(form, screen);
        assertTrue(shown(form.getContentView().getRootView()).contains("Wrong password"));
        assertNull(AccountManager.getSigninInfo());
    }
}
