/*
 * On each click, starts ChangePasswordActivity from the security settings screen. The captured
 * SecuritySettingsActivity serves both as the Intent's context and as the activity that starts it;
 * the clicked view is ignored.
 */
package com.elrifen.jni.securitylisteners;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.auth.ChangePasswordActivity;
import com.elrifen.home.ui.security.SecuritySettingsActivity;

public final class ChangePasswordClickListener implements View.OnClickListener {
    public final SecuritySettingsActivity activity;

    public ChangePasswordClickListener(SecuritySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.startActivity(new Intent(this.activity, ChangePasswordActivity.class));
    }
}
