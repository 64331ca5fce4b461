/*
 * Keeps the PIN screen's confirm button in step with the typed text. Each change re-runs
 * ByteUtils.isValidPin on the whole current string and enables the button only when it passes.
 */
package com.elrifen.jni.kdslock;

import android.text.Editable;
import android.text.TextWatcher;

import com.elrifen.home.ui.kdslock.KdsLockPinKeyCreateActivity;
import com.elrifen.jni.common.ByteUtils;

public final class PinCodeTextWatcher implements TextWatcher {
    public final KdsLockPinKeyCreateActivity activity;

    public PinCodeTextWatcher(KdsLockPinKeyCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        String pinCode = s.toString();
        activity.confirmButton.setEnabled(ByteUtils.isValidPin(pinCode));
    }

    /**
     * Empty, since the button state needs only the new text.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
