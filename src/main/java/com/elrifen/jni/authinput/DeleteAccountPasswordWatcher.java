/*
 * Re-checks the delete-account form on every edit of the password field, so the form state follows
 * typing without waiting for a focus change.
 */
package com.elrifen.jni.authinput;

import android.text.Editable;
import android.text.TextWatcher;

import com.elrifen.home.ui.auth.DeleteAccountActivity;

public final class DeleteAccountPasswordWatcher implements TextWatcher {
    public final DeleteAccountActivity activity;

    public DeleteAccountPasswordWatcher(DeleteAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The password argument is the edited text s; the username is read from the activity's
        // username input at the time of the edit.
        DeleteAccountActivity.validateDeleteAccountForm(activity,
                activity.usernameInput.getEditableText().toString(),
                s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
