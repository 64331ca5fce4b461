/*
 * Decides on submit whether to send a new verification-code request or reopen the verification
 * screen with the input already sent.
 */
package com.elrifen.jni.authinput;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.elrifen.jni.util.SharedPrefs;

public final class MailboxSubmitClickListener implements View.OnClickListener {
    public final MailboxInputActivity activity;

    public MailboxSubmitClickListener(MailboxInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // delta subtracts the value stored under verify-code-req-time from the current
        // elapsedRealtime, in milliseconds.
        long delta = SystemClock.elapsedRealtime() - (Long) SharedPrefs.get(0L, "verify-code-req-time");
        // Reuse the last request if the same input was sent within the last 15 minutes
        if (delta > 0 && delta < 900000L
                && TextUtils.equals(activity.lastUsername, activity.getUsername())
                && TextUtils.equals(activity.lastPassword, activity.getPassword())) {
            // Example: a stored time 10 minutes back gives delta 600000, inside the window, so
            // unchanged text makes no new call; a stored time at or after now gives delta of zero
            // or less and forces a new request.
            activity.printLongBuffered("Input data is not changed, no need to call cloud api!");
            activity.openMailboxVerification();
        } else {
            // The sent input is recorded before requestVerifyCode, so a later tap with identical
            // text inside the window can reuse it.
            activity.lastUsername = activity.getUsername();
            activity.lastPassword = activity.getPassword();
            activity.requestVerifyCode();
        }
    }
}
