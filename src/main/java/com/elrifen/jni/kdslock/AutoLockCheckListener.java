/*
 * Turns the auto-lock switch into an on or off request to setAutoLock. Until the activity applies
 * the change, the switch keeps showing the stored state.
 */
package com.elrifen.jni.kdslock;

import android.widget.CompoundButton;

import com.elrifen.home.model.AutoLockValue;
import com.elrifen.home.ui.kdslock.KdsLockAutoLockActivity;

public final class AutoLockCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final KdsLockAutoLockActivity activity;

    public AutoLockCheckListener(KdsLockAutoLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This check stops the listener from looping. The setChecked call below fires this
        // listener again with the stored state, which then matches and returns. Example: stored
        // off, user checks, and the re-entry with false stops here.
        if (isChecked == (activity.lock.getExt().getAutoLock() != AutoLockValue.off)) {
            return;
        }
        activity.autoLockSwitch.setChecked(!isChecked);
        activity.setAutoLock(isChecked ? AutoLockValue.on : AutoLockValue.off);
    }
}
