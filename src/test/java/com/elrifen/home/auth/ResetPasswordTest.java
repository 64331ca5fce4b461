package com.elrifen.home.auth;

import com.elrifen.home.R;
import com.elrifen.home.ui.auth.MailboxVerificationActivity;
import com.elrifen.home.ui.auth.MailboxVerifiySuccessActivity;
import com.elrifen.home.ui.auth.ResetAccountActivity;
import com.elrifen.home.ui.auth.SignInActivity;
import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.stubs.PhoneLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Job 5: reset the password with the mailed code, then sign in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest extends AuthTestBase {

    @Test
    public void mailedCodeSetsTheNewPassword() throws Exception {
        SignInActivity signIn = (SignInActivity) PhoneLauncher.launchAndRoute(20000);
        signIn.usernameInput.setText(USER);
        signIn.findViewById(R.id.txt_forget_password).performClick();
        ResetAccountActivity form = (ResetAccountActivity) PhoneLauncher.follow(signIn, 20000);
        assertEquals(USER, form.getUsername());
        form.passwordInput.setText("NewPass77");
        form.confirmInput.setText("NewPass77");
        form.submitButton.performClick();
        MailboxVerificationActivity verify = (MailboxVerificationActivity) PhoneLauncher.follow(form, 20000);

        SignUpTest.type(verify, cloud.lastMailedCode(USER));
        MailboxVerifiySuccessActivity done = (MailboxVerifiySuccessActivity) PhoneLauncher.follow(verify, 20000);
        done.findViewById(R.id.btn_sign_in).performClick();
        SignInActivity again = (SignInActivity) PhoneLauncher.follow(done, 20000);
        assertSame(again, signIn(again, USER, PASSWORD));
        assertSame(MainActivity.class, signIn(again, USER, "NewPass77").getClass());
    }
}
