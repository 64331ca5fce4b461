/*
 * Opens the voice screen with the general voice settings title. The click is ignored when the lock
 * is shared and sharing is disabled.
 */
package com.elrifen.jni.kdslock;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.R;
import com.elrifen.home.ui.kdslock.KdsLockBasicSettingsActivity;
import com.elrifen.home.ui.kdslock.KdsLockVoiceActivity;

public final class VoiceSettingsClickListener implements View.OnClickListener {
    public final KdsLockBasicSettingsActivity activity;

    public VoiceSettingsClickListener(KdsLockBasicSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The click is skipped only when the lock is shared and the shared flag is off, and the
        // skip is logged.
        if (activity.lock.isShared() && !activity.lock.getExt().isSharedEnable()) {
            activity.printLongBuffered("Shared device is disabled now, skip!");
            return;
        }
        Intent voiceActivity = new Intent(activity, KdsLockVoiceActivity.class);
        voiceActivity.putExtra("LockID", activity.lockId);
        // The Title extra is a string resource id and the only difference from
        // VoiceLanguageClickListener.
        voiceActivity.putExtra("Title", R.string.lock_voice_settings);
        activity.startActivity(voiceActivity);
    }
}
