/*
 * Opens the power-save screen with the activity's lockId. The exception is a shared lock whose ext
 * says sharing is disabled; then it only logs a message and opens nothing. Owned locks, and shared
 * locks with sharing enabled, always go through.
 */
package com.elrifen.jni.kdslock;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockPowerSaveActivity;
import com.elrifen.home.ui.kdslock.KdsLockSettingsActivity;

public final class PowerSaveClickListener implements View.OnClickListener {
    public final KdsLockSettingsActivity activity;

    public PowerSaveClickListener(KdsLockSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.lock.isShared() && !activity.lock.getExt().isSharedEnable()) {
            activity.printLongBuffered("Shared device is disabled now, skip!");
            return;
        }
        Intent intent = new Intent(activity, KdsLockPowerSaveActivity.class);
        intent.putExtra("LockID", activity.lockId);
        activity.startActivity(intent);
    }
}
