/*
 * On click, opens the reset-account screen from sign-in, carrying the typed user name when there
 * is one.
 */
package com.elrifen.jni.authinput;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.elrifen.home.ui.auth.ResetAccountActivity;
import com.elrifen.home.ui.auth.SignInActivity;

public final class SignInResetClickListener implements View.OnClickListener {
    public final SignInActivity activity;

    public SignInResetClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, ResetAccountActivity.class);
        String userName = SignInActivity.getUserName(activity);
        // TextUtils.isEmpty is true for null or empty text, and then the "UserName" extra is left
        // absent rather than set empty.
        if (!TextUtils.isEmpty(userName))
            intent.putExtra("UserName", userName);
        activity.startActivity(intent);
    }
}
