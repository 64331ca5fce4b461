/*
 * Switches from the welcome sign-in screen to the full sign-in screen, handing over the activity's
 * userName under "UserName".
 */
package com.elrifen.jni.authinput;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.auth.SignInActivity;
import com.elrifen.home.ui.auth.WelcomeSignInActivity;

public final class WelcomeSignInToSignInClickListener implements View.OnClickListener {
    public final WelcomeSignInActivity activity;

    public WelcomeSignInToSignInClickListener(WelcomeSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SignInActivity.class);
        intent.putExtra("UserName", activity.userName);
        activity.startActivity(intent);
        // finish() removes the welcome screen, so going back from sign-in does not return to it.
        activity.finish();
    }
}
