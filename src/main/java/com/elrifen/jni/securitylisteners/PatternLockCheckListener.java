/*
 * Keeps the pattern-lock switch on the security settings screen in step with ConfigStore. A change
 * that already matches the stored state is ignored. Turning the switch on with a saved pattern
 * enables the lock at once. Otherwise, and whenever the switch is turned off, another activity is
 * started for a result and the switch is set back to its old state, so the real change waits for
 * that result.
 */
package com.elrifen.jni.securitylisteners;

import android.content.Intent;
import android.widget.CompoundButton;

import com.elrifen.home.ui.patternlock.PatternLockActivity;
import com.elrifen.home.ui.patternlock.PatternLockSettingActivity;
import com.elrifen.home.ui.security.SecuritySettingsActivity;
import com.elrifen.jni.config.ConfigStore;

public final class PatternLockCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SecuritySettingsActivity activity;

    public PatternLockCheckListener(SecuritySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked != ConfigStore.getInstance().isPatternLockEnabled()) {
            if (isChecked) {
                if (ConfigStore.getInstance().hasPattern()) {
                    ConfigStore.getInstance().setPatternLockEnabled(true);
                } else {
                    // No pattern yet: let the user draw one first, the switch follows the result
                    Intent intent = new Intent(this.activity, PatternLockSettingActivity.class);
                    // The EnableFlag extra is set to true, and request code 10013 tells this
                    // result apart from the 10014 used for disabling.
                    intent.putExtra("EnableFlag", true);
                    this.activity.startActivityForResult(intent, 10013);
                    // This setChecked fires the listener again, with isChecked false matching the
                    // stored false, so the nested call returns without action.
                    this.activity.patternLockSwitch.setChecked(false);
                }
            } else {
                // Disabling requires confirming the current pattern
                this.activity.startActivityForResult(new Intent(this.activity, PatternLockActivity.class), 10014);
                // The switch stays on until the pattern is confirmed; the nested callback sees
                // true equal to the stored state and does nothing.
                this.activity.patternLockSwitch.setChecked(true);
            }
        }
    }
}
