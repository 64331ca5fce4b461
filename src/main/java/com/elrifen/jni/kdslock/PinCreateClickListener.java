/*
 * Click handler that starts PIN key creation by calling the activity's createPinKey; the clicked
 * view is not used.
 */
package com.elrifen.jni.kdslock;

import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockPinKeyCreateActivity;

public final class PinCreateClickListener implements View.OnClickListener {
    public final KdsLockPinKeyCreateActivity activity;

    public PinCreateClickListener(KdsLockPinKeyCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.createPinKey();
    }
}
