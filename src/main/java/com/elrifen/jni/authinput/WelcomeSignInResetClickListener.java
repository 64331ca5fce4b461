/*
 * On click, opens the reset-account screen from the welcome sign-in screen with the account
 * manager's current user as the "UserName" extra, the same handoff the change-password reset
 * listener makes.
 */
package com.elrifen.jni.authinput;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.auth.ResetAccountActivity;
import com.elrifen.home.ui.auth.WelcomeSignInActivity;
import com.elrifen.jni.account.AccountManager;

public final class WelcomeSignInResetClickListener implements View.OnClickListener {
    public final WelcomeSignInActivity activity;

    public WelcomeSignInResetClickListener(WelcomeSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, ResetAccountActivity.class);
        // The user comes from AccountManager, not from any text field.
        intent.putExtra("UserName", AccountManager.getInstance().getUser());
        activity.startActivity(intent);
    }
}
