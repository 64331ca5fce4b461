/*
 * Switches the lock's voice language to French when clicked, by passing the code "fr" to
 * KdsLockVoiceActivity.setLanguage.
 */
package com.elrifen.jni.kdslock;

import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockVoiceActivity;

public final class VoiceFrenchClickListener implements View.OnClickListener {
    public final KdsLockVoiceActivity activity;

    public VoiceFrenchClickListener(KdsLockVoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        KdsLockVoiceActivity.setLanguage(activity, "fr");
    }
}
