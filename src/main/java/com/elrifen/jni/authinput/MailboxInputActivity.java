/*
 * Base screen where a mail address and a password typed twice are validated live before a
 * verification-code request is sent. initViews inflates the layout, wires each of the three inputs
 * to a focus listener and a text watcher, and wires the terms checkbox and submit button to click
 * listeners; all but the submit listener call the static validateInputs, the one place that sets
 * field errors and enables submit. Subclasses supply the request type, title, button text and
 * requestVerifyCode; the request type chooses whether the reset tips and terms row are shown and
 * is forwarded to the verification screen.
 */
package com.elrifen.jni.authinput;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.ui.WebViewActivity;
import com.elrifen.home.ui.auth.MailboxVerificationActivity;
import com.elrifen.jni.common.ByteUtils;
import com.elrifen.jni.state.AgreementSettings;
import com.elrifen.jni.util.AppUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class MailboxInputActivity extends BaseTaskActivity {

    /**
     * These views are assigned in initViews and read by validateInputs and every listener, so none
     * of those may run before initViews.
     */
    public TextInputLayout usernameLayout;
    public TextInputEditText usernameInput;
    public TextInputLayout passwordLayout;
    public TextInputEditText passwordInput;
    public TextInputLayout confirmLayout;
    public TextInputEditText confirmInput;
    public ConstraintLayout termsLayout;
    public ImageView termsCheckbox;
    public Button submitButton;

    /**
     * Input last sent by the submit listener; initViews resets both to null, and since getUsername
     * never returns null the first submit always goes through requestVerifyCode.
     */
    public String lastUsername, lastPassword;

    /**
     * Recomputes the whole form state from the given texts: a failing field gets an error only
     * while it has focus, a passing field has its error cleared regardless of focus, and submit is
     * enabled only when every check passes.
     */
    public static void validateInputs(MailboxInputActivity activity,
                               String username, String password, String confirm) {
        boolean signUpEnabled = true;

        if (ByteUtils.isValidMail(username)) {
            activity.usernameLayout.setError(null);
        } else {
            if (activity.usernameInput.isFocused())
                activity.usernameLayout.setError(AppUtils.getString(R.string.auth_error_username_illegal));
            signUpEnabled = false;
        }

        // At least 8 printable ASCII characters with a lower case letter, an upper case letter and a digit
        if (!TextUtils.isEmpty(password)
                && password.matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[a-zA-Z\\d\\x21-\\x7E]*$")
                && password.length() >= 8) {
            // For example Passw0rd passes (eight characters with lower, upper and digit),
            // password1 fails for lack of an upper case letter, and Pass w0rd fails because a
            // space lies outside \x21-\x7E.
            activity.passwordLayout.setError(null);
        } else {
            if (activity.passwordInput.isFocused())
                activity.passwordLayout.setError(AppUtils.getString(R.string.auth_error_password_rules));
            signUpEnabled = false;
        }

        // An empty confirm equals an empty password, so this check alone passes two empty fields;
        // the password rule above still fails them.
        if (!confirm.equals(password)) {
            if (activity.confirmInput.isFocused())
                activity.confirmLayout.setError(AppUtils.getString(R.string.auth_error_password_unequal));
            signUpEnabled = false;
        } else {
            activity.confirmLayout.setError(null);
        }

        // The checkbox only counts while the terms row is visible, which initViews makes so only
        // for request type 1; otherwise it has no effect on the button.
        if (activity.termsLayout.getVisibility() == View.VISIBLE)
            signUpEnabled &= activity.termsCheckbox.isActivated();

        activity.submitButton.setEnabled(signUpEnabled);
    }

    public abstract int getRequestType();

    public abstract String getTitleText();

    public abstract String getSubmitButtonText();

    /**
     * Called by the submit listener whenever it cannot reuse the previous request.
     */
    public abstract void requestVerifyCode();

    @Override
    public final void initViews() {
        // FLAG_SECURE blocks screenshots and screen recording of this window, which holds password
        // fields.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_mailbox_input);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so this order is
        // required.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getTitleText());

        usernameLayout = findViewById(R.id.lyt_sign_up_username);
        usernameInput = findViewById(R.id.input_sign_up_username);
        // Each input gets both a focus listener and a text watcher routed to validateInputs, so
        // errors appear on focus and update while typing.
        usernameInput.setOnFocusChangeListener(new MailboxUsernameFocusListener(this));
        usernameInput.addTextChangedListener(new MailboxUsernameWatcher(this));

        passwordLayout = findViewById(R.id.lyt_sign_up_password);
        passwordInput = findViewById(R.id.input_sign_up_password);
        passwordInput.setOnFocusChangeListener(new MailboxPasswordFocusListener(this));
        passwordInput.addTextChangedListener(new MailboxPasswordWatcher(this));

        findViewById(R.id.txt_reset_password_tips).setVisibility(
                getRequestType() == 2 ? View.VISIBLE : View.GONE);


        confirmLayout = findViewById(R.id.lyt_sign_up_password_confirm);
        confirmInput = findViewById(R.id.input_sign_up_password_confirm);
        confirmInput.setOnFocusChangeListener(new MailboxConfirmFocusListener(this));
        confirmInput.addTextChangedListener(new MailboxConfirmWatcher(this));

        termsLayout = findViewById(R.id.lyt_terms);
        termsLayout.setVisibility(getRequestType() == 1 ? View.VISIBLE : View.GONE);

        termsCheckbox = findViewById(R.id.checkbox_terms);
        termsCheckbox.setOnClickListener(new MailboxTermsClickListener(this));

        TextView termsText = findViewById(R.id.txt_terms);
        SpannableString ss = new SpannableString(AppUtils.getString(R.string.auth_sign_terms));
        // The span runs from the prefix string's length to the full terms string's length, so only
        // the text after the prefix is clickable; the prefix must be no longer than the terms
        // string for the range to be valid.
        ss.setSpan(new TermsClickableSpan(), AppUtils.getString(R.string.auth_sign_terms_prefix).length(),
                AppUtils.getString(R.string.auth_sign_terms).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setText(ss);

        lastUsername = null;
        lastPassword = null;

        submitButton = findViewById(R.id.btn_sign_up);
        submitButton.setText(getSubmitButtonText());
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new MailboxSubmitClickListener(this));

        // Setting a prefilled name fires MailboxUsernameWatcher and thus validateInputs at once,
        // which is why every view and the submit button are assigned before this step.
        String userName = getIntent().getStringExtra("UserName");
        if (!TextUtils.isEmpty(userName))
            usernameInput.setText(userName);
    }

    public final String getPassword() {
        return passwordInput.getEditableText().toString();
    }

    public final String getConfirmPassword() {
        return confirmInput.getEditableText().toString();
    }

    public final String getUsername() {
        return usernameInput.getEditableText().toString();
    }

    /**
     * Hands the request type, mail address and password to the verification screen; the submit
     * listener calls this directly when it reuses the previous request.
     */
    public final void openMailboxVerification() {
        Intent intent = new Intent(this, MailboxVerificationActivity.class);
        intent.putExtra("RequestType", getRequestType());
        intent.putExtra("MailAddr", getUsername());
        intent.putExtra("Password", getPassword());
        startActivity(intent);
    }

    public final class TermsClickableSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(MailboxInputActivity.this, WebViewActivity.class);
            intent.putExtra("Title", AppUtils.getString(R.string.auth_sign_terms_title));
            // The agreement URL is read from AgreementSettings at click time, not when the span is
            // created.
            intent.putExtra("URL", AgreementSettings.agreementUrl);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(AppUtils.getColor(R.color.afColorPrimary));
            ds.setUnderlineText(false);
        }
    }
}
