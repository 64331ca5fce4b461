/*
 * Re-validates the change-password form as the new-password field is edited, so the result follows
 * each keystroke rather than waiting for a focus change.
 */
package com.elrifen.jni.authinput;

import android.text.Editable;
import android.text.TextWatcher;

import com.elrifen.home.ui.auth.ChangePasswordActivity;

public final class ChangePasswordPasswordWatcher implements TextWatcher {
    public final ChangePasswordActivity activity;

    public ChangePasswordPasswordWatcher(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The edited text s fills the second, new-password slot; the old and confirm values come
        // from the activity's getters at the moment of the edit.
        ChangePasswordActivity.validateChangePasswordForm(activity, ChangePasswordActivity.getOldPasswordText(activity),
                s.toString(), ChangePasswordActivity.getConfirmPasswordText(activity));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
