/*
 * Re-validates the sign-in inputs on each edit of the watched field, using the edited text as the
 * user name and the password input's text as the password.
 */
package com.elrifen.jni.authinput;

import android.text.Editable;
import android.text.TextWatcher;

import com.elrifen.home.ui.auth.SignInActivity;

public final class SignInUsernameWatcher implements TextWatcher {
    public final SignInActivity activity;

    public SignInUsernameWatcher(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The edited text is passed directly instead of going through getUserName.
        SignInActivity.validateInputs(activity, s.toString(),
                activity.passwordInput.getEditableText().toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
