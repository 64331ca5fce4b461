/*
 * Opens the push message settings screen for the current lock when the view is clicked. The lock's
 * id is passed as the "LockID" extra.
 */
package com.elrifen.jni.kdslock;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockBasicSettingsActivity;
import com.elrifen.home.ui.kdslock.KdsLockPushMessageActivity;

public final class PushMessageClickListener implements View.OnClickListener {
    public final KdsLockBasicSettingsActivity activity;

    public PushMessageClickListener(KdsLockBasicSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, KdsLockPushMessageActivity.class);
        // The target screen reads the lock under the "LockID" key, so the key must match on both
        // sides.
        intent.putExtra("LockID", activity.lockId);
        activity.startActivity(intent);
    }
}
