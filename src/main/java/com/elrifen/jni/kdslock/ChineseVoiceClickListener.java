/*
 * Click listener that switches the held voice activity's language to Chinese by passing "zh" to
 * KdsLockVoiceActivity.setLanguage.
 */
package com.elrifen.jni.kdslock;

import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockVoiceActivity;

public final class ChineseVoiceClickListener implements View.OnClickListener {
    public final KdsLockVoiceActivity activity;

    public ChineseVoiceClickListener(final KdsLockVoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        KdsLockVoiceActivity.setLanguage(activity, "zh");
    }
}
