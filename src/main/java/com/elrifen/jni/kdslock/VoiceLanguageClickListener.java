/*
 * Opens the voice screen titled for language settings. The click is ignored when the lock is
 * shared and sharing is disabled.
 */
package com.elrifen.jni.kdslock;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.R;
import com.elrifen.home.ui.kdslock.KdsLockBasicSettingsActivity;
import com.elrifen.home.ui.kdslock.KdsLockVoiceActivity;

public final class VoiceLanguageClickListener implements View.OnClickListener {
    public final KdsLockBasicSettingsActivity activity;

    public VoiceLanguageClickListener(KdsLockBasicSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Both conditions must hold to skip: an owned lock, or a shared lock with sharing enabled,
        // goes on to open the screen.
        if (activity.lock.isShared() && !activity.lock.getExt().isSharedEnable()) {
            activity.printLongBuffered("Shared device is disabled now, skip!");
            return;
        }
        Intent voiceActivity = new Intent(activity, KdsLockVoiceActivity.class);
        voiceActivity.putExtra("LockID", activity.lockId);
        // The title is passed as a string resource id, not as text. It is the only difference from
        // VoiceSettingsClickListener.
        voiceActivity.putExtra("Title", R.string.lock_voice_language_settings);
        activity.startActivity(voiceActivity);
    }
}
