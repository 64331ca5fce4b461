/*
 * Re-checks the mailbox form on every username edit, taking the edited text from s and the
 * password and confirm texts from the activity.
 */
package com.elrifen.jni.authinput;

import android.text.Editable;
import android.text.TextWatcher;

public final class MailboxUsernameWatcher implements TextWatcher {
    public final MailboxInputActivity activity;

    public MailboxUsernameWatcher(MailboxInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This also fires for the prefilled user name that initViews sets.
        MailboxInputActivity.validateInputs(activity, s.toString(),
                activity.getPassword(), activity.getConfirmPassword());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
