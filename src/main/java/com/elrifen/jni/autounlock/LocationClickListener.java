/*
 * Opens the location screen for the activity's lock, passing its id as "LockID" under request code
 * 10011. LocationConfirmListener returns the picked point from that screen.
 */
package com.elrifen.jni.autounlock;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.autounlock.KdsLockAutoUnlockActivity;
import com.elrifen.home.ui.autounlock.KdsLockAutoUnlockLocationActivity;

public final class LocationClickListener implements View.OnClickListener {

    public final KdsLockAutoUnlockActivity activity;

    public LocationClickListener(KdsLockAutoUnlockActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, KdsLockAutoUnlockLocationActivity.class);
        intent.putExtra("LockID", activity.lockId);
        activity.startActivityForResult(intent, 10011);
    }
}
