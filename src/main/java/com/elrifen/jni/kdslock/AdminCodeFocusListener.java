/*
 * When either admin code field gains focus, runs the activity's static validateCodes on the
 * current text of the new and confirm inputs; losing focus does nothing.
 */
package com.elrifen.jni.kdslock;

import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockChangeAdminCodesActivity;

public final class AdminCodeFocusListener implements View.OnFocusChangeListener {
    public AdminCodeFocusListener(KdsLockChangeAdminCodesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus)
            KdsLockChangeAdminCodesActivity.validateCodes(activity, activity.newAdminCodeInput.getEditableText().toString(), activity.confirmAdminCodeInput.getEditableText().toString());
    }

    public final KdsLockChangeAdminCodesActivity activity;
}
