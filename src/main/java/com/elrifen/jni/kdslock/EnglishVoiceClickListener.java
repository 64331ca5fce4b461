/*
 * Click listener that switches the held voice activity's language to English by passing "en" to
 * KdsLockVoiceActivity.setLanguage.
 */
package com.elrifen.jni.kdslock;

import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockVoiceActivity;

public final class EnglishVoiceClickListener implements View.OnClickListener {
    public final KdsLockVoiceActivity activity;

    public EnglishVoiceClickListener(final KdsLockVoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        KdsLockVoiceActivity.setLanguage(activity, "en");
    }
}
