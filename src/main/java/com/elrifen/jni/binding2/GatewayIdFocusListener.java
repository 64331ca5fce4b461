/*
 * Focus listener: when the serial field gains focus, it enables the next button only if the text
 * is exactly 16 characters. Losing focus changes nothing.
 */
package com.elrifen.jni.binding2;

import android.view.View;

public final class GatewayIdFocusListener implements View.OnFocusChangeListener
{
    public final ManualInputFragment   fragment;

    public GatewayIdFocusListener(ManualInputFragment fragment) { this.fragment = fragment; }

    @Override
    public final void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus) {
            String text = fragment.snInput.getEditableText().toString();
            fragment.nextButton.setEnabled(text.length() == 16);
        }
    }
}
