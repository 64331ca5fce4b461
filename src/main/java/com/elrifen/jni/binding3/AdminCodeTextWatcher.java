/*
 * Keeps the check button's enabled state in step with the admin-code field on every edit. Only
 * onTextChanged acts; the other two callbacks do nothing.
 */
package com.elrifen.jni.binding3;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

public final class AdminCodeTextWatcher
        implements TextWatcher {

    public final AdminCodeFragment fragment;

    public AdminCodeTextWatcher(AdminCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Tests the whole current text, so deleting the last character disables the button again.
        boolean empty = TextUtils.isEmpty(s.toString());
        fragment.checkButton.setEnabled(!empty);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
