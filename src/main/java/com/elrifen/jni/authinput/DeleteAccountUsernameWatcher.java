/*
 * Re-checks the delete-account form on every edit of the username field, with the edited text as
 * the username and the activity's password input as the password.
 */
package com.elrifen.jni.authinput;

import android.text.Editable;
import android.text.TextWatcher;

import com.elrifen.home.ui.auth.DeleteAccountActivity;

public final class DeleteAccountUsernameWatcher implements TextWatcher {
    public final DeleteAccountActivity activity;

    public DeleteAccountUsernameWatcher(DeleteAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The password is read afresh on each call, so the check always pairs the latest username
        // with the password field's current text.
        DeleteAccountActivity.validateDeleteAccountForm(activity, s.toString(),
                activity.passwordInput.getEditableText().toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
