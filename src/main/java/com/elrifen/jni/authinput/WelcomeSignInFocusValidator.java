/*
 * When its view gains focus, checks only the password, through
 * WelcomeSignInActivity.validatePassword with the password input's current text.
 */
package com.elrifen.jni.authinput;

import android.view.View;

import com.elrifen.home.ui.auth.WelcomeSignInActivity;

public final class WelcomeSignInFocusValidator implements View.OnFocusChangeListener {
    public final WelcomeSignInActivity activity;

    public WelcomeSignInFocusValidator(WelcomeSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // No check runs on focus loss.
        if (hasFocus) {
            WelcomeSignInActivity.validatePassword(activity, activity.passwordInput.getEditableText().toString());
        }
    }
}
