/*
 * Opens the basic settings screen from the settings activity. The lock's did is passed as LockID
 * and its shared flag as IsShared.
 */
package com.elrifen.jni.kdslock;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockBasicSettingsActivity;
import com.elrifen.home.ui.kdslock.KdsLockSettingsActivity;

public final class BasicSettingsClickListener implements View.OnClickListener {
    public final KdsLockSettingsActivity activity;

    public BasicSettingsClickListener(KdsLockSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, KdsLockBasicSettingsActivity.class);
        // This uses lock.getDid(), whereas the other settings listeners here send the activity's
        // lockId field as LockID.
        intent.putExtra("LockID", activity.lock.getDid());
        intent.putExtra("IsShared", activity.lock.isShared());
        activity.startActivity(intent);
    }
}
