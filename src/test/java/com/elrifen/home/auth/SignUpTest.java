package com.elrifen.home.auth;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.ui.auth.MailboxVerificationActivity;
import com.elrifen.home.ui.auth.MailboxVerifiySuccessActivity;
import com.elrifen.home.ui.auth.SignInActivity;
import com.elrifen.home.ui.auth.SignUpActivity;
import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.stubs.PhoneLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: sign-up with the mailed code; and a wrong code. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends AuthTestBase {
    static final String NEW_USER = "bob@example.com", NEW_PASSWORD = "Bobby2024";

    /** From the sign-in screen's sign-up link through the form to the code screen. */
    static MailboxVerificationActivity signUp() throws InterruptedException {
        Activity signIn = PhoneLauncher.launchAndRoute(20000);
        TextView link = signIn.findViewById(R.id.txt_sign_up_welcome);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        SignUpActivity form = (SignUpActivity) PhoneLauncher.follow(signIn, 20000);
        form.usernameInput.setText(NEW_USER);
        form.passwordInput.setText(NEW_PASSWORD);
        form.confirmInput.setText(NEW_PASSWORD);
        form.termsCheckbox.performClick();
        form.submitButton.performClick();
        return (MailboxVerificationActivity) PhoneLauncher.follow(form, 20000);
    }

    /** Types the digits into the code boxes as the keyboard does. */
    static void type(MailboxVerificationActivity screen, String code) {
        EditText keys = (EditText) ((ViewGroup) screen.codeInputView).getChildAt(1);
        for (char c : code.toCharArray()) keys.setText(String.valueOf(c));
    }

    @Test
    public void mailedCodeCreatesTheAccountAndSignInOpensPrefilled() throws Exception {
        MailboxVerificationActivity verify = signUp();
        String first = cloud.lastMailedCode(NEW_USER);
        assertTrue(!verify.resendButton.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.SECONDS);
        verify.resendButton.performClick();
        PhoneLauncher.follow(verify, 20000);
        String code = cloud.lastMailedCode(NEW_USER);
        assertNotEquals(first, code);

        type(verify, code);
        MailboxVerifiySuccessActivity done = (MailboxVerifiySuccessActivity) PhoneLauncher.follow(verify, 20000);
        done.findViewById(R.id.btn_sign_in).performClick();
        SignInActivity signIn = (SignInActivity) PhoneLauncher.follow(done, 20000);
        assertEquals(NEW_USER, SignInActivity.getUserName(signIn));
        assertSame(MainActivity.class, signIn(signIn, NEW_USER, NEW_PASSWORD).getClass());
    }

    @Test
    public void wrongCodeShowsTheIncorrectTip() throws Exception {
        MailboxVerificationActivity verify = signUp();
        type(verify, cloud.lastMailedCode(NEW_USER).equals("000000") ? "111111" : "000000");
        assertSame(verify, PhoneLauncher.follow(verify, 20000));
        assertEquals(View.VISIBLE, verify.incorrectCodeTip.getVisibility());
        assertTrue(shown(verify.getContentView().getRootView()).contains("Wrong verification code"));
    }
}
