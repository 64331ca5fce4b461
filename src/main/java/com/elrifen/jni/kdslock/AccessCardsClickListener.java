/*
 * Opens the access-cards screen for the lock shown in the settings screen, passing that screen's
 * lockId under the "LockID" extra.
 */
package com.elrifen.jni.kdslock;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockAccessCardsActivity;
import com.elrifen.home.ui.kdslock.KdsLockSettingsActivity;

public final class AccessCardsClickListener implements View.OnClickListener {
    /**
     * Kept so that each click reads lockId when it happens, not when the listener is built.
     */
    public final KdsLockSettingsActivity settingsActivity;

    public AccessCardsClickListener(KdsLockSettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(settingsActivity, KdsLockAccessCardsActivity.class);
        intent.putExtra("LockID", settingsActivity.lockId);
        settingsActivity.startActivity(intent);
    }
}
