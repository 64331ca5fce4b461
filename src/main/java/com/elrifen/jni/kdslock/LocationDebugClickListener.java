/*
 * Opens the location debug screen for the settings activity's lock. It sends lockId as the LockID
 * extra, the same way the auto-unlock debug listener does.
 */
package com.elrifen.jni.kdslock;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.autounlock.LocationDebugActivity;
import com.elrifen.home.ui.kdslock.KdsLockSettingsActivity;

public final class LocationDebugClickListener implements View.OnClickListener {
    public final KdsLockSettingsActivity activity;

    public LocationDebugClickListener(KdsLockSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, LocationDebugActivity.class);
        intent.putExtra("LockID", activity.lockId);
        activity.startActivity(intent);
    }
}
