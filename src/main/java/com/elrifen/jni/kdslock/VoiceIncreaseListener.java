/*
 * Click handler that reads the device's stored voice level, raises it by one capped at 2 and sets
 * the seek bar progress to it; this handler does not write the level back to the device model.
 */
package com.elrifen.jni.kdslock;

import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockVoiceActivity;
import com.elrifen.jni.helpers.ApiHolder;

public final class VoiceIncreaseListener implements View.OnClickListener {
    public final KdsLockVoiceActivity activity;

    public VoiceIncreaseListener(KdsLockVoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        view.startAnimation(ApiHolder.clickAnimation());

        int volume = activity.device.getExt().getVoice();

        // Example: level 1 becomes 2, and level 2 stays 2 instead of going to 3.
        ++volume;
        if (volume > 2) {
            volume = 2;
        }

        activity.voiceSeekBar.setProgress(volume);
    }
}
