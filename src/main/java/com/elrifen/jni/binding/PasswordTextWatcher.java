/*
 * Text watcher on the password field that re-validates on every edit. Only onTextChanged acts: it
 * passes the new password text and the SSID field's current text to updateNextButton, so the Next
 * button and the password error follow each keystroke.
 */
package com.elrifen.jni.binding;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 密码输入文本变化监听器
 */
public final class PasswordTextWatcher implements TextWatcher {
    public final HotspotInputBase owner;

    public PasswordTextWatcher(HotspotInputBase owner) {
        this.owner = owner;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        HotspotInputBase.updateNextButton(owner, owner.ssidInput.getEditableText().toString(), s.toString());
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
