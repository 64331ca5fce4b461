/*
 * Re-runs the mailbox form check on each password edit with the edited text as the password, which
 * also refreshes the confirm check because that compares against this value.
 */
package com.elrifen.jni.authinput;

import android.text.Editable;
import android.text.TextWatcher;

public final class MailboxPasswordWatcher implements TextWatcher {
    public final MailboxInputActivity activity;

    public MailboxPasswordWatcher(MailboxInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        MailboxInputActivity.validateInputs(activity, activity.getUsername(),
                s.toString(), activity.getConfirmPassword());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
