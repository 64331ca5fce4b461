/*
 * Opens the auto-unlock service debug screen for the lock shown in the settings activity, passing
 * its lockId under the LockID extra.
 */
package com.elrifen.jni.kdslock;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.autounlock.AutoUnlockServiceDebugActivity;
import com.elrifen.home.ui.kdslock.KdsLockSettingsActivity;

public final class AutoUnlockDebugClickListener implements View.OnClickListener {
    public final KdsLockSettingsActivity activity;

    public AutoUnlockDebugClickListener(KdsLockSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, AutoUnlockServiceDebugActivity.class);
        // lockId is read when the tap happens, so the screen gets whatever value the activity
        // holds at that moment.
        intent.putExtra("LockID", activity.lockId);
        activity.startActivity(intent);
    }
}
