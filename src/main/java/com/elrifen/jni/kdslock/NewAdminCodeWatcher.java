/*
 * Re-checks the admin codes on every edit of the new-code field, pairing the edited text with the
 * current confirm-code input.
 */
package com.elrifen.jni.kdslock;

import android.text.Editable;
import android.text.TextWatcher;

import com.elrifen.home.ui.kdslock.KdsLockChangeAdminCodesActivity;

public final class NewAdminCodeWatcher implements TextWatcher {
    public final KdsLockChangeAdminCodesActivity activity;

    public NewAdminCodeWatcher(KdsLockChangeAdminCodesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Passes s, the text after the edit, because onTextChanged runs once the change is
        // applied. The before and after hooks are left empty.
        KdsLockChangeAdminCodesActivity.checkCodes(activity, s.toString(), activity.confirmCodeInput.getEditableText().toString());
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
