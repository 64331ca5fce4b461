/*
 * Toggles the terms checkbox's activated state on click and re-validates, since validateInputs
 * reads isActivated to decide whether submit is enabled while the terms row is visible.
 */
package com.elrifen.jni.authinput;

import android.view.View;

public final class MailboxTermsClickListener implements View.OnClickListener {
    public final MailboxInputActivity activity;

    public MailboxTermsClickListener(MailboxInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.termsCheckbox.setActivated(!activity.termsCheckbox.isActivated());
        MailboxInputActivity.validateInputs(activity,
                activity.getUsername(), activity.getPassword(), activity.getConfirmPassword());
    }
}
