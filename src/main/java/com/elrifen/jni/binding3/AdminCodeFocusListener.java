/*
 * Re-checks the check button when the admin-code field gains focus, enabling it only if the field
 * holds text; losing focus changes nothing.
 */
package com.elrifen.jni.binding3;

import android.text.TextUtils;
import android.view.View;

public final class AdminCodeFocusListener
        implements View.OnFocusChangeListener {

    public final AdminCodeFragment fragment;

    public AdminCodeFocusListener(AdminCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            boolean fixed = TextUtils.isEmpty(fragment.adminCodeInput.getEditableText().toString());

            fragment.checkButton.setEnabled(!fixed);
        }
    }
}
