/*
 * Click handler that reads the device's stored voice level, lowers it by one without going below 0
 * and moves the seek bar there; the stored level itself is not written here.
 */
package com.elrifen.jni.kdslock;

import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockVoiceActivity;
import com.elrifen.jni.helpers.ApiHolder;

public final class VoiceDecreaseListener implements View.OnClickListener {
    public final KdsLockVoiceActivity activity;

    public VoiceDecreaseListener(KdsLockVoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        view.startAnimation(ApiHolder.clickAnimation());

        int volume = activity.device.getExt().getVoice();

        // Example: level 1 becomes 0, and level 0 stays 0 instead of going to -1.
        --volume;
        if (volume < 0) {
            volume = 0;
        }

        activity.voiceSeekBar.setProgress(volume);
    }
}
