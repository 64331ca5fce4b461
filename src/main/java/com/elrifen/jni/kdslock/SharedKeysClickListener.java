/*
 * Opens the shared-keys screen for the lock shown in the settings screen, passing that screen's
 * lockId under the "LockID" extra.
 */
package com.elrifen.jni.kdslock;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockSettingsActivity;
import com.elrifen.home.ui.sharedkey.SharedKeysActivity;

public final class SharedKeysClickListener implements View.OnClickListener {
    /**
     * Kept so that each click reads lockId when it happens, not when the listener is built.
     */
    public final KdsLockSettingsActivity settingsActivity;

    public SharedKeysClickListener(KdsLockSettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(settingsActivity, SharedKeysActivity.class);
        intent.putExtra("LockID", settingsActivity.lockId);
        settingsActivity.startActivity(intent);
    }
}
