/*
 * Builds the delete-account confirmation form, where the user retypes the signed-in mail address
 * and a password before the confirm button is enabled. initViews attaches a focus listener and a
 * text watcher to each field, and validateDeleteAccountForm sets the button state from the two
 * values.
 */
package com.elrifen.home.ui.auth;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.jni.account.AccountManager;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.authinput.DeleteAccountFocusValidator;
import com.elrifen.jni.authinput.DeleteAccountPasswordFocusValidator;
import com.elrifen.jni.authinput.DeleteAccountPasswordWatcher;
import com.elrifen.jni.authinput.DeleteAccountUsernameWatcher;
import com.elrifen.jni.common.ByteUtils;
import com.elrifen.jni.util.AppUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class DeleteAccountActivity extends BaseActivity {
    public static final int NO_FLAG = 0;

    public TextInputLayout usernameLayout;
    public TextInputLayout passwordLayout;
    public TextInputEditText usernameInput;
    public TextInputEditText passwordInput;
    public Button confirmButton;

    public final DeleteAccountFinisher finisher = new DeleteAccountFinisher(this);

    /**
     * Unlike the change-password form, errors here are set whether or not a field has focus.
     * username must be non-null because equals is called on it.
     */
    public static void validateDeleteAccountForm(DeleteAccountActivity activity, String username, String password) {
        boolean isPassValid = true;

        if (ByteUtils.isValidMail(username)) {
            activity.usernameLayout.setError(null);
        } else {
            activity.usernameLayout.setError(AppUtils.getString(R.string.auth_error_username_illegal));
            isPassValid = false;
        }

        // the entered name has to be the signed-in account
        String mail = AccountManager.getInstance().getMail();
        // This error replaces the format error above. Any address other than the signed-in one
        // shows the unequal message, and the signed-in address clears the field's message, though
        // a failed format check still keeps the button off.
        if (username.equals(mail)) {
            activity.usernameLayout.setError(null);
        } else {
            activity.usernameLayout.setError(AppUtils.getString(R.string.auth_error_username_unequal));
            isPassValid = false;
        }

        // An empty or null password fails; no other password rule applies here.
        if (TextUtils.isEmpty(password)) {
            activity.passwordLayout.setError(AppUtils.getString(R.string.auth_error_password_empty));
            isPassValid = false;
        } else {
            activity.passwordLayout.setError(null);
        }

        activity.confirmButton.setEnabled(isPassValid);
    }

    @Override
    public final void initViews() {
        setContentView(R.layout.activity_delete_account);

        ViewGroup contentView = findViewById(android.R.id.content);
        contentView.getChildAt(0);

        // configure action bar
        setSupportActionBar(findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.me_security_delete_account);

        // bind views
        usernameLayout = findViewById(R.id.lyt_sign_in_username);
        usernameInput = findViewById(R.id.input_sign_in_username);
        usernameInput.setOnFocusChangeListener(new DeleteAccountFocusValidator(this));
        usernameInput.addTextChangedListener(new DeleteAccountUsernameWatcher(this));

        passwordLayout = findViewById(R.id.lyt_sign_in_password);
        passwordInput = findViewById(R.id.input_sign_in_password);
        passwordInput.setOnFocusChangeListener(new DeleteAccountPasswordFocusValidator(this));
        passwordInput.addTextChangedListener(new DeleteAccountPasswordWatcher(this));

        confirmButton = findViewById(R.id.btn_delete_account_confirm);
        // Stays disabled until both fields pass validation.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new DeleteAccountClickListener(this));
    }
}
