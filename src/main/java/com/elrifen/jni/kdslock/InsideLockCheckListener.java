/*
 * Turns the inside-lock switch into a command to the lock. It first puts the switch back to the
 * stored value, then refuses with a notice when the lock status is 2. Otherwise it sends the
 * change one of two ways: over Wi-Fi through LockCommands, with InsideLockSetCallback handling the
 * reply, or by queueing the activity's setLockCallback task.
 */
package com.elrifen.jni.kdslock;

import android.widget.CompoundButton;

import com.elrifen.home.R;
import com.elrifen.home.ui.kdslock.KdsLockInsideLockActivity;
import com.elrifen.jni.device.LockCommands;
import com.elrifen.jni.util.SnackbarUtils;

public final class InsideLockCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final KdsLockInsideLockActivity activity;

    public InsideLockCheckListener(KdsLockInsideLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        boolean target = isChecked;
        // Returns when the stored value already matches. This check also ends the re-entry caused
        // by the setChecked call below.
        if (activity.lock.getExt().isInsideLock() == target) {
            return;
        }
        activity.insideLockSwitch.setChecked(!target);

        if (activity.lock.getStatus() == 2) {
            SnackbarUtils.showIndefinite(R.string.lock_inside_notify, activity.contentView);
            return;
        }

        if (activity.lock.isWifiAccessable()) {
            String masterID = activity.lock.getMasterID();
            String deviceID = activity.lock.getDeviceID();
            activity.loading.show();
            LockCommands commands = LockCommands.getInstance();
            InsideLockSetCallback callback = new InsideLockSetCallback(activity, target);
            commands.trace("Set back lock " + target);
            // command 5 sets the back lock; payload is 1 to enable, 0 to disable
            commands.sendDefault(masterID, deviceID, (byte) 5, new byte[]{(byte) (target ? 1 : 0)}, callback);
        } else {
            // The target is written into the shared task object's argument before the task is
            // queued, so the task runs with this tap's value.
            activity.setLockCallback.argument = target;
            activity.addTask(activity.setLockCallback);
        }
    }
}
