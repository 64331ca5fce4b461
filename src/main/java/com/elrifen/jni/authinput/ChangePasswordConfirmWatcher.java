/*
 * Re-validates the change-password form on each edit of the confirm field, passing the edited text
 * directly and reading the old and new passwords from the activity.
 */
package com.elrifen.jni.authinput;

import android.text.Editable;
import android.text.TextWatcher;

import com.elrifen.home.ui.auth.ChangePasswordActivity;

public final class ChangePasswordConfirmWatcher implements TextWatcher {
    public final ChangePasswordActivity activity;

    public ChangePasswordConfirmWatcher(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The CharSequence s already holds the confirm field's text after the edit, so it fills
        // the third argument instead of the field being read again.
        ChangePasswordActivity.validateChangePasswordForm(activity, ChangePasswordActivity.getOldPasswordText(activity),
                ChangePasswordActivity.getNewPasswordText(activity), s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
