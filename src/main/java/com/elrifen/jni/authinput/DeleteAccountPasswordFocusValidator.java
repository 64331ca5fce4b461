/*
 * When its view gains focus, re-checks the delete-account form with the activity's current
 * username and password texts, the same call the other delete-account focus validator makes.
 */
package com.elrifen.jni.authinput;

import android.view.View;

import com.elrifen.home.ui.auth.DeleteAccountActivity;

public final class DeleteAccountPasswordFocusValidator implements View.OnFocusChangeListener {
    public final DeleteAccountActivity activity;

    public DeleteAccountPasswordFocusValidator(DeleteAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A focus loss passes hasFocus as false and is ignored.
        if (hasFocus) {
            DeleteAccountActivity.validateDeleteAccountForm(activity,
                    activity.usernameInput.getEditableText().toString(),
                    activity.passwordInput.getEditableText().toString());
        }
    }
}
