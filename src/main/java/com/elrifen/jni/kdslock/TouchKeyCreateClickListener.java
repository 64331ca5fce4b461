/*
 * Forwards each click to the touch-key create activity's createKey, so the button adds no checks
 * or data of its own.
 */
package com.elrifen.jni.kdslock;

import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockTouchKeyCreateActivity;

public final class TouchKeyCreateClickListener implements View.OnClickListener {
    public final KdsLockTouchKeyCreateActivity activity;

    public TouchKeyCreateClickListener(KdsLockTouchKeyCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.createKey();
    }
}
