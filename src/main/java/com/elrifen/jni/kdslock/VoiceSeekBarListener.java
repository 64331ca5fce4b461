/*
 * Turns voice seek bar moves into a set-voice command, allowing at most one every two seconds.
 * After each accepted move the bar snaps back to the stored voice, so it shows the confirmed level
 * while the command is pending. Over Wi-Fi the value goes out as parameter 2 with a
 * VoiceSetCallback; otherwise the shared voiceSetCallback is queued as a task with the progress.
 */
package com.elrifen.jni.kdslock;

import android.widget.SeekBar;

import com.elrifen.home.ui.kdslock.KdsLockVoiceActivity;
import com.elrifen.jni.device.LockCommands;

public final class VoiceSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final KdsLockVoiceActivity activity;

    public VoiceSeekBarListener(KdsLockVoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        KdsLockVoiceActivity activity = this.activity;
        // fromUser is not checked; this equality check is what ends the re-entry caused by the
        // setProgress calls below.
        if (progress == activity.device.getExt().getVoice()) {
            return;
        }

        // Changes within 2 seconds of the last operation are reverted
        if (activity.device.sinceLastOperation() < 2000L) {
            int value = activity.device.getExt().getVoice();
            activity.voiceSeekBar.setProgress(value);
            return;
        }

        // Example: with stored voice 3, a drag to 5 at 1500 ms since the last operation snaps back
        // to 3 and sends nothing. At 2500 ms the time is recorded, the bar returns to 3 and 5 is
        // sent.
        activity.device.recLastOperation();
        int value = activity.device.getExt().getVoice();
        activity.voiceSeekBar.setProgress(value);
        if (activity.device.isWifiAccessable()) {
            String masterID = activity.device.getMasterID();
            String deviceID = activity.device.getDeviceID();
            Integer voice = progress;
            activity.loading.show();
            LockCommands commands = LockCommands.getInstance();
            VoiceSetCallback callback = new VoiceSetCallback(activity, voice);
            commands.trace("Set voice %d", Integer.valueOf(progress));
            // Parameter 2: voice
            commands.sendPayloadFrame(masterID, deviceID, (byte) 2,
                    new byte[]{(byte) progress}, callback);
        } else {
            activity.voiceSetCallback.argument = progress;
            activity.addTask(activity.voiceSetCallback);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
