/*
 * Text watcher that reapplies the 16-character rule on every edit, so a 15- or 17-character serial
 * disables the next button. The before and after callbacks do nothing.
 */
package com.elrifen.jni.binding2;

import android.text.Editable;
import android.text.TextWatcher;

public final class GatewayIdTextWatcher implements TextWatcher
{
    public final ManualInputFragment   fragment;

    public GatewayIdTextWatcher(ManualInputFragment fragment) { this.fragment = fragment; }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
        String text = s.toString();
        fragment.nextButton.setEnabled(text.length() == 16);
    }

    @Override
    public final void afterTextChanged(Editable s) { }
}
