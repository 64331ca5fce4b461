/*
 * On success, records the chosen voice on the device's ext data, hands it to voiceUpdateCallback
 * and runs that on the UI thread, then hides the loading indicator. On error, it hides the
 * indicator and shows an indefinite failure snackbar.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.kdslock.KdsLockVoiceActivity;
import com.elrifen.jni.callback.BaseCallback;
import com.elrifen.jni.util.SnackbarUtils;

public final class VoiceSetCallback extends BaseCallback {
    public final KdsLockVoiceActivity activity;
    public final Integer voice;

    public VoiceSetCallback(KdsLockVoiceActivity activity, Integer voice) {
        this.activity = activity;
        this.voice = voice;
    }

    @Override
    public final void onSuccess() {
        this.activity.device.getExt().setVoice(this.voice);
        // argument is set before runOnUiThread, so the callback reads the new voice.
        this.activity.voiceUpdateCallback.argument = this.voice;
        this.activity.runOnUiThread(this.activity.voiceUpdateCallback);
        this.activity.loading.hide();
    }

    @Override
    public final void onError(AlfredError error) {
        this.activity.loading.hide();
        SnackbarUtils.showIndefinite(R.string.lock_voice_failed, this.activity.contentView);
    }
}
