/*
 * Opens the auto-unlock screen for the settings activity's lock when clicked. A shared lock with
 * sharing turned off only logs a message and stays on the current screen.
 */
package com.elrifen.jni.kdslock;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.autounlock.KdsLockAutoUnlockActivity;
import com.elrifen.home.ui.kdslock.KdsLockSettingsActivity;

public final class AutoUnlockClickListener implements View.OnClickListener {
    public final KdsLockSettingsActivity activity;

    public AutoUnlockClickListener(KdsLockSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        var act = activity;
        if (act.lock.isShared() && !act.lock.getExt().isSharedEnable()) {
            act.printLongBuffered("Shared device is disabled now, skip!");
        } else {
            var intent = new Intent(act, KdsLockAutoUnlockActivity.class);
            // Only the lock's ID goes to the new screen, under the "LockID" extra.
            intent.putExtra("LockID", act.lockId);
            act.startActivity(intent);
        }
    }
}
