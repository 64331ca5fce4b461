/*
 * Builds a password-only sign-in screen for a username that the caller must pass in the UserName
 * extra. The avatar and greeting show the stored alias when one exists, otherwise the username.
 * validatePassword keeps the login button disabled until the password is non-empty, and
 * WelcomeSignInClickListener signs in with userName and the typed password. A more link gets its
 * own click listener. A bottom menu is built with a switch entry and a forgotten-password entry.
 * Like the full sign-in screen, it can show a Message notice and needs two back presses within two
 * seconds to exit.
 */
package com.elrifen.home.ui.auth;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrifen.home.R;
import com.elrifen.home.widget.AvatarImageView;
import com.elrifen.jni.account.AccountManager;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.authinput.WelcomeSignInDialogClickListener;
import com.elrifen.jni.authinput.WelcomeSignInFocusValidator;
import com.elrifen.jni.authinput.WelcomeSignInPasswordWatcher;
import com.elrifen.jni.authinput.WelcomeSignInResetClickListener;
import com.elrifen.jni.authinput.WelcomeSignInToSignInClickListener;
import com.elrifen.jni.dialog.BottomMenuDialog;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;
import com.elrifen.library.model.SigninAccountInfo;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class WelcomeSignInActivity extends BaseActivity {

    public ConstraintLayout rootLayout;
    /**
     * The account to sign in to, taken from the UserName extra. It is the username sent at sign-in
     * and is non-empty once initViews returns.
     */
    public String userName;
    public TextInputLayout passwordLayout;
    public TextInputEditText passwordInput;
    public Button loginButton;

    public NotifyDialog loadingDialog;

    public BottomMenuDialog moreMenu;

    /**
     * Only emptiness is checked, since the username is fixed. Empty text sets the error and
     * disables the button; any other text clears the error and enables it.
     */
    public static void validatePassword(WelcomeSignInActivity activity, String password) {
        boolean passwordValid = true;
        if (TextUtils.isEmpty(password)) {
            activity.passwordLayout.setError(AppUtils.getString(R.string.auth_error_password_empty));
            passwordValid = false;
        } else {
            activity.passwordLayout.setError(null);
        }

        activity.loginButton.setEnabled(passwordValid);
    }

    @Override
    public final void initViews() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_welcome_sign_in);
        rootLayout = findViewById(R.id.lyt_welcome_sign_in);
        userName = getIntent().getStringExtra("UserName");
        // Setup fails with an exception when the extra is missing or empty, because the screen has
        // no username to sign in with.
        if (TextUtils.isEmpty(userName)) {
            throw new IllegalArgumentException("Missing input argument username!");
        }
        final AccountManager accountHelper = AccountManager.getInstance();
        // The alias replaces the username for display only, and sign-in still uses userName. A
        // non-empty alias is shown in the avatar and greeting, while a missing or empty alias
        // falls back to the username.
        String nickname = userName;
        final SigninAccountInfo accountInfo = accountHelper.getSigninInfo();
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getAlias())) {
            nickname = accountInfo.getAlias();
        }
        final AvatarImageView avatarImageView = findViewById(R.id.img_sign_in_avatar);
        avatarImageView.setTextShort(nickname);
        final TextView welcomeLabel = findViewById(R.id.txt_sign_in_welcome);
        welcomeLabel.setText(AppUtils.getString(R.string.auth_welcome_sign_in_tmpl, nickname));
        passwordLayout = findViewById(R.id.lyt_sign_in_password);
        passwordInput = findViewById(R.id.input_sign_in_password);
        passwordInput.setOnFocusChangeListener(new WelcomeSignInFocusValidator(this));
        passwordInput.addTextChangedListener(new WelcomeSignInPasswordWatcher(this));
        loginButton = findViewById(R.id.btn_sign_in);
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(new WelcomeSignInClickListener(this));
        final View moreTextView = findViewById(R.id.txt_sign_in_more);
        moreTextView.setOnClickListener(new WelcomeSignInDialogClickListener(this));
        // The order of the menu items sets the display order: the switch entry comes first, the
        // forgotten-password entry second.
        final ArrayList<BottomMenuDialog.MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new BottomMenuDialog.MenuItem(
                AppUtils.getString(R.string.auth_sign_more_switch), new WelcomeSignInToSignInClickListener(this)));
        menuItems.add(new BottomMenuDialog.MenuItem(
                AppUtils.getString(R.string.auth_sign_more_forget_password), new WelcomeSignInResetClickListener(this)));
        moreMenu = new BottomMenuDialog(this, menuItems);
        // Works like the sign-in screen's notice: the dialog is created first, then the runnable
        // that shows it is posted 500 ms later.
        final String message = getIntent().getStringExtra("Message");
        if (!TextUtils.isEmpty(message)) {
            loadingDialog = new NotifyDialog(this, message);
            (new Handler()).postDelayed(showLoadingRunnable, 500L);
        }
    }

    @Override
    public final void onPauseWork() {
        // Moves focus off the password field onto the root layout when pausing.
        rootLayout.requestFocus();
        rootLayout.requestFocusFromTouch();
    }

    /**
     * Time of the last back press that showed the exit hint; 0 until the first press.
     */
    public long lastBackPressTime = 0L;

    @Override
    public final void onBackPressed() {
        // A press more than 2000 ms after the last hint shows the hint again and restarts the
        // window; a second press within 2000 ms exits the app.
        if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
            lastBackPressTime = System.currentTimeMillis();

            SnackbarUtils.showIndefinite(R.string.app_exit_tips, rootLayout);
        } else {
            SessionApplication.exitApp();
        }
    }

    public final Runnable showLoadingRunnable = new Runnable() {
        @Override
        public final void run() {
            loadingDialog.show();
        }
    };

}
