/*
 * Re-validates the change-password form on each edit of the field it watches, passing that field's
 * text as the first argument, the slot other callers fill from getOldPasswordText.
 */
package com.elrifen.jni.authinput;

import android.text.Editable;
import android.text.TextWatcher;

import com.elrifen.home.ui.auth.ChangePasswordActivity;

public final class ChangePasswordUsernameWatcher implements TextWatcher {
    public final ChangePasswordActivity activity;

    public ChangePasswordUsernameWatcher(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the first argument comes from s; the new and confirm passwords are read from the
        // activity at the moment of the edit.
        ChangePasswordActivity.validateChangePasswordForm(activity, s.toString(),
                ChangePasswordActivity.getNewPasswordText(activity), ChangePasswordActivity.getConfirmPasswordText(activity));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
