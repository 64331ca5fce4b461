/*
 * Ends the limit screen with RESULT_OK and the screen's current timeout under "OutputTimeout", the
 * reply to the 10015 request opened by LimitClickListener.
 */
package com.elrifen.jni.autounlock;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.autounlock.KdsLockAutoUnlockLimitActivity;

public final class LimitConfirmListener implements View.OnClickListener {

    public final KdsLockAutoUnlockLimitActivity activity;

    public LimitConfirmListener(KdsLockAutoUnlockLimitActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("OutputTimeout", activity.timeout);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
