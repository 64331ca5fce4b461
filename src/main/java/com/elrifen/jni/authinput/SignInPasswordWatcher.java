/*
 * Re-validates the sign-in inputs on each password edit, passing the edited text as the password
 * and the user name from SignInActivity.getUserName.
 */
package com.elrifen.jni.authinput;

import android.text.Editable;
import android.text.TextWatcher;

import com.elrifen.home.ui.auth.SignInActivity;

public final class SignInPasswordWatcher implements TextWatcher {
    public final SignInActivity activity;

    public SignInPasswordWatcher(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s already holds the post-edit text, so the password field is not read again.
        SignInActivity.validateInputs(activity, SignInActivity.getUserName(activity), s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
