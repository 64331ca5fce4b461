/*
 * When the username field gains focus, re-validates the mailbox form with all three current texts
 * so an invalid address can get its error while focused.
 */
package com.elrifen.jni.authinput;

import android.view.View;

public final class MailboxUsernameFocusListener implements View.OnFocusChangeListener {
    public final MailboxInputActivity activity;

    public MailboxUsernameFocusListener(MailboxInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            MailboxInputActivity.validateInputs(activity, activity.getUsername(),
                    activity.getPassword(), activity.getConfirmPassword());
        }
    }
}
