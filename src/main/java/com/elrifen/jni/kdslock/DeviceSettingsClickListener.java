/*
 * Handles the lock fragment's device settings button. It plays a click animation, then ignores the
 * tap if the lock's last operation was under two seconds ago. Otherwise it opens a settings screen
 * for the lock's did. A shared lock whose user is not shared master goes to basic settings with
 * IsShared set; every other lock goes to the full settings screen.
 */
package com.elrifen.jni.kdslock;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockBasicSettingsActivity;
import com.elrifen.home.ui.kdslock.KdsLockSettingsActivity;
import com.elrifen.jni.helpers.ApiHolder;

public final class DeviceSettingsClickListener implements View.OnClickListener {
    public final KdsLockFragment fragment;

    public DeviceSettingsClickListener(KdsLockFragment activity) {
        this.fragment = activity;
    }

    @Override
    public final void onClick(View v) {
        fragment.settingsButton.startAnimation(ApiHolder.clickAnimation());
        long since = fragment.lock.sinceLastOperation();
        // Example: a sinceLastOperation of 1500 logs a message and returns without opening a
        // screen. A value of 2000 or more goes on.
        if (since < 2000) {
            fragment.logChunks("Just "+since+" milliseconds since the last operate, skip!");
            return;
        }
        Intent intent;
        if (fragment.lock.isShared() && !fragment.lock.getExt().isSharedMaster()) {
            intent = new Intent(fragment.getActivity(), KdsLockBasicSettingsActivity.class);
            intent.putExtra("LockID", fragment.lock.getDid());
            intent.putExtra("IsShared", true);
        } else {
            intent = new Intent(fragment.getActivity(), KdsLockSettingsActivity.class);
            intent.putExtra("LockID", fragment.lock.getDid());
        }
        fragment.startActivity(intent);
    }
}
