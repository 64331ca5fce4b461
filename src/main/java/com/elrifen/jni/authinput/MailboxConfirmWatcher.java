/*
 * Re-validates the mailbox form on each edit of the confirm-password field, passing the edited
 * text as the confirm value and reading username and password through the activity's getters.
 */
package com.elrifen.jni.authinput;

import android.text.Editable;
import android.text.TextWatcher;

public final class MailboxConfirmWatcher implements TextWatcher {
    public final MailboxInputActivity activity;

    public MailboxConfirmWatcher(MailboxInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        MailboxInputActivity.validateInputs(activity, activity.getUsername(),
                activity.getPassword(), s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
