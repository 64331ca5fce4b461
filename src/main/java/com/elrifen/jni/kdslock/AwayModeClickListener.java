/*
 * Opens the away-mode screen for the settings activity's lock when clicked. A shared lock whose
 * sharing is disabled is skipped, with only a log message.
 */
package com.elrifen.jni.kdslock;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockAwayModeActivity;
import com.elrifen.home.ui.kdslock.KdsLockSettingsActivity;

public final class AwayModeClickListener implements View.OnClickListener {
    public final KdsLockSettingsActivity activity;

    public AwayModeClickListener(KdsLockSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        var act = activity;
        if (act.lock.isShared() && !act.lock.getExt().isSharedEnable()) {
            act.printLongBuffered("Shared device is disabled now, skip!");
        } else {
            var intent = new Intent(act, KdsLockAwayModeActivity.class);
            // The lock travels to the new screen only as its ID, under the "LockID" extra.
            intent.putExtra("LockID", act.lockId);
            act.startActivity(intent);
        }
    }
}
