/*
 * When its view gains focus, validates the sign-in inputs using SignInActivity.getUserName and the
 * password input's current text.
 */
package com.elrifen.jni.authinput;

import android.view.View;

import com.elrifen.home.ui.auth.SignInActivity;

public final class SignInFocusValidator implements View.OnFocusChangeListener {
    public final SignInActivity activity;

    public SignInFocusValidator(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus loss runs no check.
        if (hasFocus) {
            SignInActivity.validateInputs(activity, SignInActivity.getUserName(activity),
                    activity.passwordInput.getEditableText().toString());
        }
    }
}
