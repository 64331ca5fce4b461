/*
 * Switches the lock's voice language to Portuguese when clicked, by passing the code "pt" to
 * KdsLockVoiceActivity.setLanguage.
 */
package com.elrifen.jni.kdslock;

import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockVoiceActivity;

public final class VoicePortugueseClickListener implements View.OnClickListener {
    public final KdsLockVoiceActivity activity;

    public VoicePortugueseClickListener(KdsLockVoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        KdsLockVoiceActivity.setLanguage(activity, "pt");
    }
}
