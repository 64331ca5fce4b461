/*
 * On each click, starts DeleteAccountActivity from the security settings screen with no extras,
 * using the captured activity as both context and starter. The clicked view is ignored.
 */
package com.elrifen.jni.securitylisteners;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.auth.DeleteAccountActivity;
import com.elrifen.home.ui.security.SecuritySettingsActivity;

public final class DeleteAccountConfirmListener implements View.OnClickListener {
    public final SecuritySettingsActivity activity;

    public DeleteAccountConfirmListener(SecuritySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.startActivity(new Intent(this.activity, DeleteAccountActivity.class));
    }
}
