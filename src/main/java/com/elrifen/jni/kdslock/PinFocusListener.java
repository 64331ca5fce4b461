/*
 * When the PIN field gains focus, enables the confirm button only if the entered key value passes
 * ByteUtils.isValidPin; losing focus leaves the button unchanged.
 */
package com.elrifen.jni.kdslock;

import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockPinKeyCreateActivity;
import com.elrifen.jni.common.ByteUtils;

public final class PinFocusListener implements View.OnFocusChangeListener {
    public final KdsLockPinKeyCreateActivity activity;

    public PinFocusListener(KdsLockPinKeyCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.confirmButton.setEnabled(ByteUtils.isValidPin(activity.getKeyValue()));
        }
    }
}
