/*
 * Opens the limit screen with the lock's current timeout as "InputTimeout" under request code
 * 10015. LimitConfirmListener sends the chosen value back as "OutputTimeout".
 */
package com.elrifen.jni.autounlock;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.autounlock.KdsLockAutoUnlockActivity;
import com.elrifen.home.ui.autounlock.KdsLockAutoUnlockLimitActivity;

public final class LimitClickListener implements View.OnClickListener {

    public final KdsLockAutoUnlockActivity activity;

    public LimitClickListener(KdsLockAutoUnlockActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, KdsLockAutoUnlockLimitActivity.class);
        intent.putExtra("InputTimeout", activity.lock.getAutoUnlockTimeout());
        activity.startActivityForResult(intent, 10015);
    }
}
