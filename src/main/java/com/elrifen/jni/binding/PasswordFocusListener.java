/*
 * Focus listener on the password field. Whenever the field gains focus, it re-runs
 * updateNextButton with both fields' current text; losing focus does nothing.
 */
package com.elrifen.jni.binding;

import android.view.View;

/**
 * 密码输入框焦点监听器
 */
public final class PasswordFocusListener implements View.OnFocusChangeListener {
    public final HotspotInputBase owner;

    public PasswordFocusListener(HotspotInputBase owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            HotspotInputBase.updateNextButton(owner, owner.ssidInput.getEditableText().toString(), owner.passwordInput.getEditableText().toString());
        }
    }
}
