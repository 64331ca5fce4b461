/*
 * On click, opens PatternLockSettingActivity from the security settings screen, but only when
 * ConfigStore reports a saved pattern; with no pattern the click does nothing.
 */
package com.elrifen.jni.securitylisteners;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.patternlock.PatternLockSettingActivity;
import com.elrifen.home.ui.security.SecuritySettingsActivity;
import com.elrifen.jni.config.ConfigStore;

public final class ChangePatternClickListener implements View.OnClickListener {
    public final SecuritySettingsActivity activity;

    public ChangePatternClickListener(SecuritySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // ConfigStore is checked at click time, so a pattern saved after this listener was built
        // is seen.
        if (ConfigStore.getInstance().hasPattern()) {
            this.activity.startActivity(new Intent(this.activity, PatternLockSettingActivity.class));
        }
    }
}
