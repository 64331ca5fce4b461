/*
 * On click, opens the reset-account screen from the change-password screen, prefilled with the
 * account manager's current user under the "UserName" extra.
 */
package com.elrifen.jni.authinput;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.auth.ChangePasswordActivity;
import com.elrifen.home.ui.auth.ResetAccountActivity;
import com.elrifen.jni.account.AccountManager;

public final class ChangePasswordResetClickListener implements View.OnClickListener {
    public final ChangePasswordActivity activity;

    public ChangePasswordResetClickListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, ResetAccountActivity.class);
        // The extra is put without an emptiness check, unlike the sign-in reset listener, so
        // whatever getUser returns is passed on.
        intent.putExtra("UserName", AccountManager.getInstance().getUser());
        activity.startActivity(intent);
    }
}
