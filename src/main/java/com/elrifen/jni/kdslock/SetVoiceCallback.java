/*
 * Applies a new voice level once the lock acknowledges it. Success stores the voice on the device
 * ext and passes it to voiceUpdateCallback on the main thread. It then uploads a map holding only
 * "voice" for the device's did and hides loading. Failure hides loading and shows the voice error
 * snackbar, so the stored level stays as before.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.kdslock.KdsLockVoiceActivity;

import java.util.HashMap;

public final class SetVoiceCallback implements com.elrifen.jni.async.Converter {
    public final KdsLockVoiceActivity activity;
    public final Integer voice;

    public SetVoiceCallback(KdsLockVoiceActivity activity, Integer voice) {
        this.activity = activity;
        this.voice = voice;
    }

    @Override
    public final void onSucc(Object argument) {
        // We got raw response here, currently we just ignore it.
        byte[] response = (byte[]) argument;

        final KdsLockVoiceActivity activity = this.activity;
        activity.device.getExt().setVoice(voice);
        // Update UI view should always run on main thread
        activity.voiceUpdateCallback.argument = voice;
        activity.runOnUiThread(activity.voiceUpdateCallback);

        // A fresh map per call, so uploadLockInfo receives just the voice field.
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("voice", voice);
        activity.uploadLockInfo(activity.device.getDid(), paramsMap);
        activity.loading.hide();
    }

    @Override
    public final void onFail(Object argument) {
        AlfredError err = (AlfredError) argument;
        KdsLockVoiceActivity activity = this.activity;
        activity.loading.hide();
        com.elrifen.jni.util.SnackbarUtils.showIndefinite(R.string.lock_voice_failed, activity.contentView);
    }
}
