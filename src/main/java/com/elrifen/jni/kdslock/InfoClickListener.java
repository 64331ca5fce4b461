/*
 * Opens the lock info screen for the basic-settings activity's lock when clicked. There is no
 * shared-lock check, and only the lock ID is passed, under the "LockID" extra.
 */
package com.elrifen.jni.kdslock;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockBasicSettingsActivity;
import com.elrifen.home.ui.kdslock.KdsLockInfoActivity;

public final class InfoClickListener implements View.OnClickListener {
    public final KdsLockBasicSettingsActivity activity;

    public InfoClickListener(KdsLockBasicSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        var act = activity;
        var intent = new Intent(act, KdsLockInfoActivity.class);
        intent.putExtra("LockID", act.lockId);
        act.startActivity(intent);
    }
}
