/*
 * Runs the same change-password form check as the other focus validators when its view gains
 * focus, passing the old, new and confirm password texts in that order.
 */
package com.elrifen.jni.authinput;

import android.view.View;

import com.elrifen.home.ui.auth.ChangePasswordActivity;

public final class ChangePasswordFocusValidator implements View.OnFocusChangeListener {
    public final ChangePasswordActivity activity;

    public ChangePasswordFocusValidator(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus loss is ignored.
        if (hasFocus) {
            ChangePasswordActivity.validateChangePasswordForm(activity, ChangePasswordActivity.getOldPasswordText(activity),
                    ChangePasswordActivity.getNewPasswordText(activity), ChangePasswordActivity.getConfirmPasswordText(activity));
        }
    }
}
