/*
 * Shows the activity's moreMenu when its view is clicked; show() is called on the stored field, so
 * moreMenu must be set before the first click.
 */
package com.elrifen.jni.authinput;

import android.view.View;

import com.elrifen.home.ui.auth.WelcomeSignInActivity;

public final class WelcomeSignInDialogClickListener implements View.OnClickListener {
    public final WelcomeSignInActivity activity;

    public WelcomeSignInDialogClickListener(WelcomeSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.moreMenu.show();
    }
}
