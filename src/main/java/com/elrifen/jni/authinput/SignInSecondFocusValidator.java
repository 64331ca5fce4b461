/*
 * Runs the same sign-in validation as SignInFocusValidator when its view gains focus, with the
 * user name from getUserName and the password input's text.
 */
package com.elrifen.jni.authinput;

import android.view.View;

import com.elrifen.home.ui.auth.SignInActivity;

public final class SignInSecondFocusValidator implements View.OnFocusChangeListener {
    public final SignInActivity activity;

    public SignInSecondFocusValidator(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus is ignored.
        if (hasFocus) {
            SignInActivity.validateInputs(activity, SignInActivity.getUserName(activity),
                    activity.passwordInput.getEditableText().toString());
        }
    }
}
