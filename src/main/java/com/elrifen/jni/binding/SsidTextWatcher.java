/*
 * Text watcher on the manual SSID field. Only onTextChanged acts: it passes the new SSID text and
 * the password field's current text to updateNextButton, so the Next button follows each
 * keystroke.
 */
package com.elrifen.jni.binding;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * SSID输入文本变化监听器
 */
public final class SsidTextWatcher implements TextWatcher {
    public final HotspotInputBase owner;

    public SsidTextWatcher(HotspotInputBase owner) {
        this.owner = owner;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        HotspotInputBase.updateNextButton(owner, s.toString(), owner.passwordInput.getEditableText().toString());
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
