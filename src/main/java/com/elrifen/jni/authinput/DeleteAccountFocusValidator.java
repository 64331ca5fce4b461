/*
 * Validates the delete-account form when its view gains focus, reading the username and password
 * straight from the activity's input fields' editable text.
 */
package com.elrifen.jni.authinput;

import android.view.View;

import com.elrifen.home.ui.auth.DeleteAccountActivity;

public final class DeleteAccountFocusValidator implements View.OnFocusChangeListener {
    public final DeleteAccountActivity activity;

    public DeleteAccountFocusValidator(DeleteAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Nothing runs when focus is lost.
        if (hasFocus) {
            DeleteAccountActivity.validateDeleteAccountForm(activity,
                    activity.usernameInput.getEditableText().toString(),
                    activity.passwordInput.getEditableText().toString());
        }
    }
}
