/*
 * When the watched field gains focus, this re-runs the admin code check with the current new-code
 * and confirm-code texts.
 */
package com.elrifen.jni.kdslock;

import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockChangeAdminCodesActivity;

public final class AdminCodeFocusListener2 implements View.OnFocusChangeListener {
    public final KdsLockChangeAdminCodesActivity activity;

    public AdminCodeFocusListener2(KdsLockChangeAdminCodesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Losing focus does nothing. Both texts are read fresh from the activity's inputs at
            // the moment focus arrives.
            KdsLockChangeAdminCodesActivity.checkCodes(activity, activity.newCodeInput.getEditableText().toString(), activity.confirmCodeInput.getEditableText().toString());
        }
    }
}
