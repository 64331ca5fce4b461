/*
 * Click handler that opens the inside-lock screen with lockId as the LockID extra. ML2 locks are
 * checked first and only logged. Next, a shared lock with sharing disabled is only logged. In both
 * of those cases nothing opens.
 */
package com.elrifen.jni.kdslock;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockInsideLockActivity;
import com.elrifen.home.ui.kdslock.KdsLockSettingsActivity;

public final class OpenInsideLockListener implements View.OnClickListener {
    public OpenInsideLockListener(KdsLockSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.lock.isDeviceML2())
            activity.printLongBuffered("Not supported in ML2, skip!");
        else if (activity.lock.isShared() && !activity.lock.getExt().isSharedEnable())
            activity.printLongBuffered("Shared device is disabled now, skip!");
        else {
            Intent intent = new Intent(activity, KdsLockInsideLockActivity.class);
            intent.putExtra("LockID", activity.lockId);
            activity.startActivity(intent);
        }
    }

    public final KdsLockSettingsActivity activity;
}
