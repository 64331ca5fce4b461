/*
 * Reacts to the away-mode switch on the away-mode screen. When the switch disagrees with the
 * lock's stored state, it flips the switch back first. It then shows a notice, sends the change
 * over Wi-Fi behind a loading indicator, or queues the screen's awayModeChanger task, depending on
 * the lock's status and Wi-Fi reachability.
 */
package com.elrifen.jni.kdslock;

import android.widget.CompoundButton;

import com.elrifen.home.R;
import com.elrifen.home.ui.kdslock.KdsLockAwayModeActivity;
import com.elrifen.jni.device.LockCommands;
import com.elrifen.jni.util.SnackbarUtils;

public final class AwayModeCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final KdsLockAwayModeActivity activity;

    public AwayModeCheckListener(KdsLockAwayModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The reverting setChecked call below re-enters this listener with the stored value, and
        // this check makes that nested call do nothing instead of sending a second request.
        if (activity.lock.getExt().isAwayMode() != isChecked) {
            // Revert the switch until the lock confirms the change
            activity.awayModeSwitch.setChecked(!isChecked);
            // Status 2 only shows a notice, so no request is sent and the switch stays reverted.
            if (activity.lock.getStatus() == 2) {
                SnackbarUtils.showIndefinite(R.string.lock_away_mode_notify, activity.contentView);
            } else if (activity.lock.isWifiAccessable()) {
                String masterID = activity.lock.getMasterID();
                String deviceID = activity.lock.getDeviceID();
                activity.loading.show();
                LockCommands.getInstance().setAwayMode(masterID, deviceID, isChecked, new AwayModeTaskCallback2(activity, isChecked));
            } else {
                // The shared task object gets its argument set before it is queued.
                activity.awayModeChanger.argument = isChecked;
                activity.addTask(activity.awayModeChanger);
            }
        }
    }
}
