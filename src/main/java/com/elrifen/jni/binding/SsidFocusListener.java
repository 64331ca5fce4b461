/*
 * Focus listener on the SSID field. When the field gains focus, it re-checks both fields through
 * updateNextButton; losing focus does nothing.
 */
package com.elrifen.jni.binding;

import android.view.View;

/**
 * SSID输入框焦点监听器
 */
public final class SsidFocusListener implements View.OnFocusChangeListener {
    public final HotspotInputBase owner;

    public SsidFocusListener(HotspotInputBase owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            HotspotInputBase.updateNextButton(owner, owner.ssidInput.getEditableText().toString(), owner.passwordInput.getEditableText().toString());
        }
    }
}
