/*
 * Reacts to the power save switch by sending the new mode to the lock, while holding the switch on
 * the stored state until the lock answers. Over Wi-Fi it sends parameter 7 directly with a
 * PowerSaveCallback; otherwise it queues the activity's shared powerSaveCallback as a task.
 */
package com.elrifen.jni.kdslock;

import android.text.TextUtils;
import android.widget.CompoundButton;

import com.elrifen.home.R;
import com.elrifen.home.ui.kdslock.KdsLockPowerSaveActivity;
import com.elrifen.jni.device.LockCommands;

public final class PowerSaveCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final KdsLockPowerSaveActivity activity;

    public PowerSaveCheckListener(KdsLockPowerSaveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        KdsLockPowerSaveActivity activity = this.activity;
        // This also ends the re-entry from the setChecked call below, because that call passes the
        // stored state back in.
        if (activity.lock.getExt().isPowerSave() == isChecked) {
            return;
        }

        // Temporary show opposite switch against user operation.
        activity.powerSwitch.setChecked(!isChecked);
        // Turning power save on for a lock with a master ID only shows a notice; nothing is sent
        // and the switch stays off.
        if (!TextUtils.isEmpty(activity.lock.getMasterID()) && isChecked) {
            new com.elrifen.jni.dialog.NotifyDialog(activity,
                    com.elrifen.jni.util.AppUtils.getString(R.string.lock_power_save_notify)).show();
            return;
        }

        if (activity.lock.isWifiAccessable()) {
            String masterID = activity.lock.getMasterID();
            String did = activity.lock.getDeviceID();
            activity.loading.show();
            LockCommands commands = LockCommands.getInstance();
            PowerSaveCallback callback = new PowerSaveCallback(this.activity, isChecked);
            commands.trace("Set power save mode " + isChecked);
            // Parameter 7: power save mode
            commands.sendPayloadFrame(masterID, did, (byte) 7,
                    new byte[]{(byte) (isChecked ? 1 : 0)}, callback);
        } else {
            // The argument is set on the shared callback object just before that object is queued.
            activity.powerSaveCallback.argument = isChecked;
            activity.addTask(activity.powerSaveCallback);
        }
    }
}
