/*
 * Builds the change-password form: old, new and confirmation fields, each wired to a focus
 * listener and a text watcher, and a submit button that starts disabled.
 * validateChangePasswordForm checks all three values together and enables the button only when
 * every check passes. The static getters read each field's current text, and finisher holds the
 * callback that dismisses the loading indicator and closes a page.
 */
package com.elrifen.home.ui.auth;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.authinput.ChangePasswordConfirmFocusValidator;
import com.elrifen.jni.authinput.ChangePasswordConfirmWatcher;
import com.elrifen.jni.authinput.ChangePasswordFocusValidator;
import com.elrifen.jni.authinput.ChangePasswordPasswordWatcher;
import com.elrifen.jni.authinput.ChangePasswordResetClickListener;
import com.elrifen.jni.authinput.ChangePasswordSecondFocusValidator;
import com.elrifen.jni.authinput.ChangePasswordUsernameWatcher;
import com.elrifen.jni.util.AppUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class ChangePasswordActivity extends BaseActivity {
    public static final int NO_FLAG = 0;

    public TextInputLayout oldPasswordLayout;
    public TextInputEditText oldPasswordInput;
    public TextInputLayout newPasswordLayout;
    public TextInputEditText newPasswordInput;
    public TextInputLayout confirmPasswordLayout;
    public TextInputEditText confirmPasswordInput;
    public Button submitButton;

    public final ChangePasswordFinisher finisher = new ChangePasswordFinisher(this);

    public static String getOldPasswordText(ChangePasswordActivity activity) {
        return activity.oldPasswordInput.getEditableText().toString();
    }

    public static String getNewPasswordText(ChangePasswordActivity activity) {
        return activity.newPasswordInput.getEditableText().toString();
    }

    public static String getConfirmPasswordText(ChangePasswordActivity activity) {
        return activity.confirmPasswordInput.getEditableText().toString();
    }

    /**
     * Runs every check on each call, even after one fails, so all three error states are refreshed
     * together. An error message is written only into a focused field, but errors are cleared
     * whether a field is focused or not. An invalid field without focus therefore keeps whatever
     * message it already showed while still keeping the button off. confirmPassword must be
     * non-null because equals is called on it.
     */
    public static void validateChangePasswordForm(ChangePasswordActivity activity, String oldPassword, String newPassword, String confirmPassword) {
        boolean isPassValid = true;

        if (TextUtils.isEmpty(oldPassword)) {
            if (activity.oldPasswordInput.isFocused()) {
                activity.oldPasswordLayout.setError(AppUtils.getString(R.string.auth_error_password_empty));
            }
            isPassValid = false;
        } else {
            activity.oldPasswordLayout.setError(null);
        }

        // at least 8 characters with a lower case letter, an upper case letter and a digit
        if (!TextUtils.isEmpty(newPassword)
                && newPassword.matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[a-zA-Z\\d\\x21-\\x7E]*$")
                && newPassword.length() >= 8) {
            // Example: "Abcdefg1" passes, while "abcdefg1" lacks an upper case letter and "Abc12"
            // is too short, so both of those leave the button disabled.
            activity.newPasswordLayout.setError(null);
        } else {
            if (activity.newPasswordInput.isFocused()) {
                activity.newPasswordLayout.setError(AppUtils.getString(R.string.auth_error_password_rules));
            }
            isPassValid = false;
        }

        // An empty confirmation equals an empty new password and clears its own error, but the
        // new-password rules still fail, so the button stays off.
        if (confirmPassword.equals(newPassword)) {
            activity.confirmPasswordLayout.setError(null);
        } else {
            if (activity.confirmPasswordInput.isFocused()) {
                activity.confirmPasswordLayout.setError(AppUtils.getString(R.string.auth_error_password_unequal));
            }
            isPassValid = false;
        }

        // Only the combined result drives the button, and a disabled button delivers no clicks to
        // its listener.
        activity.submitButton.setEnabled(isPassValid);
    }

    @Override
    public final void initViews() {
        // 8192 is FLAG_SECURE: keeps the password screen out of screenshots
        getWindow().setFlags(8192, 8192);

        setContentView(R.layout.activity_change_password);

        ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        // configure action bar
        setSupportActionBar(findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.me_security_change_password);

        // bind views
        oldPasswordLayout = findViewById(R.id.lyt_account_old_password);
        oldPasswordInput = findViewById(R.id.input_account_old_password);
        oldPasswordInput.setOnFocusChangeListener(new ChangePasswordFocusValidator(this));
        oldPasswordInput.addTextChangedListener(new ChangePasswordUsernameWatcher(this));

        newPasswordLayout = findViewById(R.id.lyt_account_new_password);
        newPasswordInput = findViewById(R.id.input_account_new_password);
        newPasswordInput.setOnFocusChangeListener(new ChangePasswordSecondFocusValidator(this));
        newPasswordInput.addTextChangedListener(new ChangePasswordPasswordWatcher(this));

        confirmPasswordLayout = findViewById(R.id.lyt_account_new_password_confirm);
        confirmPasswordInput = findViewById(R.id.input_account_new_password_confirm);
        confirmPasswordInput.setOnFocusChangeListener(new ChangePasswordConfirmFocusValidator(this));
        confirmPasswordInput.addTextChangedListener(new ChangePasswordConfirmWatcher(this));

        submitButton = findViewById(R.id.btn_change_password);
        // Disabled until a validation run enables it.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new ChangePasswordClickListener(this));

        TextView txtResetPassword = findViewById(R.id.txt_forget_password);
        txtResetPassword.setOnClickListener(new ChangePasswordResetClickListener(this));
    }
}
