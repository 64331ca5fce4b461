package com.elrifen.jni.scan;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

/**
 * Sound played when a QR code is read; silent while the ringer is not in normal mode.
 */
public final class BeepManager {
    public final Activity activity;
    public final boolean playBeep;
    public final MediaPlayer mediaPlayer;

    public BeepManager(Activity activity) {
        this.activity = activity;
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        playBeep = audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        mediaPlayer = playBeep ? MediaPlayer.create(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) : null;
    }
}
