/*
 * Triggers a full change-password form validation each time its view receives focus, using the
 * activity's current old, new and confirm texts.
 */
package com.elrifen.jni.authinput;

import android.view.View;

import com.elrifen.home.ui.auth.ChangePasswordActivity;

public final class ChangePasswordSecondFocusValidator implements View.OnFocusChangeListener {
    public final ChangePasswordActivity activity;

    public ChangePasswordSecondFocusValidator(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // hasFocus is false when focus leaves the view, and that case runs no validation.
        if (hasFocus) {
            ChangePasswordActivity.validateChangePasswordForm(activity, ChangePasswordActivity.getOldPasswordText(activity),
                    ChangePasswordActivity.getNewPasswordText(activity), ChangePasswordActivity.getConfirmPasswordText(activity));
        }
    }
}
