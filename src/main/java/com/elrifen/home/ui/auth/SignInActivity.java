/*
 * Builds the email-and-password sign-in screen and keeps the login button enabled only while both
 * fields are acceptable. validateInputs sets or clears each field's error and the button state.
 * initViews attaches focus validators and text watchers that are given this activity, and a
 * SignInClickListener that performs the sign-in. A link span in the welcome text opens sign-up.
 * The Message and UserName intent extras let a caller show a notice dialog or prefill the
 * username. Back must be pressed twice within two seconds to exit the app.
 */
package com.elrifen.home.ui.auth;

import android.content.Intent;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrifen.home.R;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.authinput.SignInFocusValidator;
import com.elrifen.jni.authinput.SignInPasswordWatcher;
import com.elrifen.jni.authinput.SignInResetClickListener;
import com.elrifen.jni.authinput.SignInSecondFocusValidator;
import com.elrifen.jni.authinput.SignInUsernameWatcher;
import com.elrifen.jni.common.ByteUtils;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class SignInActivity extends BaseActivity {

    public ConstraintLayout rootLayout;
    public TextInputLayout usernameLayout;
    public TextInputEditText usernameInput;
    public TextInputLayout passwordLayout;
    public TextInputEditText passwordInput;
    public Button loginButton;

    public NotifyDialog loadingDialog;

    /**
     * Both checks always run, so both error messages are updated together. The button is enabled
     * only when the username passes ByteUtils.isValidMail and the password is non-empty. For
     * example, a valid mail with an empty password shows only the password error and leaves the
     * button disabled.
     */
    public static void validateInputs(SignInActivity activity, String username, String password) {
        boolean nameValid = true;
        boolean passwordValid = true;
        if (ByteUtils.isValidMail(username)) {
            activity.usernameLayout.setError(null);
        } else {
            activity.usernameLayout.setError(AppUtils.getString(R.string.auth_error_username_illegal));
            nameValid = false;
        }

        if (TextUtils.isEmpty(password)) {
            activity.passwordLayout.setError(AppUtils.getString(R.string.auth_error_password_empty));
            passwordValid = false;
        } else {
            activity.passwordLayout.setError(null);
        }

        activity.loginButton.setEnabled(nameValid && passwordValid);
    }

    /**
     * Reads the live text of the username field; both the sign-in listener and the sign-up link
     * use it.
     */
    public static String getUserName(SignInActivity activity) {
        return activity.usernameInput.getEditableText().toString();
    }

    @Override
    public final void initViews() {
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays
        // while credentials are on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_sign_in);
        rootLayout = findViewById(R.id.lyt_sign_in);
        final TextView signUpTextView = findViewById(R.id.txt_sign_up_welcome);
        final SpannableString spannableString = new SpannableString(
                AppUtils.getString(R.string.auth_welcome_sign_in));
        // The link starts where the prefix string ends and runs to the end of the full welcome
        // string, so the full text must begin with the prefix. For example, with a prefix of
        // length 10 and a full text of length 18, characters 10 to 17 form the link.
        spannableString.setSpan(new SignUpLinkSpan(),
                AppUtils.getString(R.string.auth_welcome_sign_in_prefix).length(),
                AppUtils.getString(R.string.auth_welcome_sign_in).length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        signUpTextView.setMovementMethod(LinkMovementMethod.getInstance());
        signUpTextView.setText(spannableString);
        usernameLayout = findViewById(R.id.lyt_sign_in_username);
        usernameInput = findViewById(R.id.input_sign_in_username);
        usernameInput.setOnFocusChangeListener(new SignInFocusValidator(this));
        usernameInput.addTextChangedListener(new SignInUsernameWatcher(this));
        passwordLayout = findViewById(R.id.lyt_sign_in_password);
        passwordInput = findViewById(R.id.input_sign_in_password);
        passwordInput.setOnFocusChangeListener(new SignInSecondFocusValidator(this));
        passwordInput.addTextChangedListener(new SignInPasswordWatcher(this));
        loginButton = findViewById(R.id.btn_sign_in);
        // The button starts disabled until validation enables it.
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(new SignInClickListener(this));
        final View forgetPasswordTextView = findViewById(R.id.txt_forget_password);
        forgetPasswordTextView.setOnClickListener(new SignInResetClickListener(this));
        // A non-empty Message extra is shown in a NotifyDialog 500 ms after setup. loadingDialog
        // is assigned before the runnable is posted, and the runnable is posted only in this
        // branch, so it never sees a null dialog.
        final String message = getIntent().getStringExtra("Message");
        if (!TextUtils.isEmpty(message)) {
            loadingDialog = new NotifyDialog(this, message);
            (new Handler()).postDelayed(showLoadingRunnable, 500L);
        }
    }

    @Override
    public final void onPauseWork() {
        // Moves focus onto the root layout when pausing, taking it off the input fields.
        rootLayout.requestFocus();
        rootLayout.requestFocusFromTouch();
    }

    @Override
    public final void onResumeWork() {
        // The UserName extra is applied only once. After it is copied into the field, the extra is
        // overwritten with an empty string, so a later resume does not overwrite what the user has
        // typed.
        final String username = getIntent().getStringExtra("UserName");
        if (!TextUtils.isEmpty(username)) {
            usernameInput.setText(username);
            getIntent().putExtra("UserName", "");
        }
    }

    /**
     * Wall-clock time of the last back press that showed the exit hint; 0 until the first press.
     */
    public long lastBackPressTime = 0L;

    @Override
    public final void onBackPressed() {
        // A first press, or one more than 2000 ms after the last hint, shows the hint and restarts
        // the window; a second press within 2000 ms exits the app. For example, presses at 10000
        // and 11500 exit, while presses at 10000 and 12500 only show the hint twice.
        if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
            lastBackPressTime = System.currentTimeMillis();

            SnackbarUtils.showIndefinite(R.string.app_exit_tips, rootLayout);
        } else {
            SessionApplication.exitApp();
        }
    }

    /**
     * Shows the notice dialog; initViews posts it with a 500 ms delay.
     */
    public final Runnable showLoadingRunnable = new Runnable() {
        @Override
        public final void run() {
            loadingDialog.show();
        }
    };

    /**
     * Link portion of the welcome text. It opens SignUpActivity and passes the current username as
     * the UserName extra when that username is non-empty.
     */
    public final class SignUpLinkSpan extends ClickableSpan {
        @Override
        public final void onClick(View widget) {
            final Intent intent = new Intent(SignInActivity.this,
                    SignUpActivity.class);
            final String username = getUserName(SignInActivity.this);
            if (!TextUtils.isEmpty(username)) {
                intent.putExtra("UserName", username);
            }
            SignInActivity.this.startActivity(intent);
        }

        @Override
        public final void updateDrawState(TextPaint ds) {
            // Draws the link in the primary color without the default underline.
            ds.setColor(AppUtils.getColor(R.color.afColorPrimary));
            ds.setUnderlineText(false);
        }
    }

}
