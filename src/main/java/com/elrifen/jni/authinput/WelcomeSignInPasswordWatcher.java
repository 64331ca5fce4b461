/*
 * Re-checks the password through WelcomeSignInActivity.validatePassword on every edit, passing the
 * edited text so each keystroke is validated.
 */
package com.elrifen.jni.authinput;

import android.text.Editable;
import android.text.TextWatcher;

import com.elrifen.home.ui.auth.WelcomeSignInActivity;

public final class WelcomeSignInPasswordWatcher implements TextWatcher {
    public final WelcomeSignInActivity activity;

    public WelcomeSignInPasswordWatcher(WelcomeSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the text after the change, which is why validation runs here and not in
        // beforeTextChanged.
        WelcomeSignInActivity.validatePassword(activity, s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
