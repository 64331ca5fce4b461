/*
 * Click handler that opens the auto-lock screen for the settings activity's lock, passing lockId
 * as the LockID extra. For a shared lock whose sharing is disabled it only writes a log line, and
 * nothing opens.
 */
package com.elrifen.jni.kdslock;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockAutoLockActivity;
import com.elrifen.home.ui.kdslock.KdsLockSettingsActivity;

public final class OpenAutoLockListener implements View.OnClickListener {
    public OpenAutoLockListener(KdsLockSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.lock.isShared() && !activity.lock.getExt().isSharedEnable()) {
            activity.printLongBuffered("Shared device is disabled now, skip!");
            return;
        }
        Intent intent = new Intent(activity, KdsLockAutoLockActivity.class);
        intent.putExtra("LockID", activity.lockId);
        activity.startActivity(intent);
    }

    public final KdsLockSettingsActivity activity;
}
