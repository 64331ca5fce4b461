/*
 * Re-runs the change-password form check whenever the view it is attached to gains focus, reading
 * all three current field values from the activity.
 */
package com.elrifen.jni.authinput;

import android.view.View;

import com.elrifen.home.ui.auth.ChangePasswordActivity;

public final class ChangePasswordConfirmFocusValidator implements View.OnFocusChangeListener {
    public final ChangePasswordActivity activity;

    public ChangePasswordConfirmFocusValidator(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus triggers the check; losing focus leaves the form as the last check
        // set it.
        if (hasFocus) {
            ChangePasswordActivity.validateChangePasswordForm(activity, ChangePasswordActivity.getOldPasswordText(activity),
                    ChangePasswordActivity.getNewPasswordText(activity), ChangePasswordActivity.getConfirmPasswordText(activity));
        }
    }
}
