/*
 * Switches the lock's voice language to Spanish when clicked, by passing the code "es" to
 * KdsLockVoiceActivity.setLanguage.
 */
package com.elrifen.jni.kdslock;

import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockVoiceActivity;

public final class VoiceSpanishClickListener implements View.OnClickListener {
    public final KdsLockVoiceActivity activity;

    public VoiceSpanishClickListener(KdsLockVoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        KdsLockVoiceActivity.setLanguage(activity, "es");
    }
}
