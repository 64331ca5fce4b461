/*
 * Callback that dismisses the change-password page's loading indicator and then finishes whichever
 * Activity is passed to execute.
 */
package com.elrifen.home.ui.auth;

import android.app.Activity;

import com.elrifen.jni.async.ParamRunnable;

public final class ChangePasswordFinisher extends ParamRunnable {
    public final ChangePasswordActivity owner;

    public ChangePasswordFinisher(ChangePasswordActivity activity) {
        owner = activity;
    }

    @Override
    public final void execute(Object obj) {
        // The cast fails unless the argument is an Activity.
        Activity activity = (Activity) obj;
        owner.loading.dismiss();
        activity.finish();
    }
}
