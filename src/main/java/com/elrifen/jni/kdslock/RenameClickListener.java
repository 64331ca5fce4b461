/*
 * Opens the right rename screen for the settings activity's lock. A shared lock opens the
 * shared-key rename screen with the device ID, key ID and current alias. An owned lock opens the
 * lock rename screen with its lock ID.
 */
package com.elrifen.jni.kdslock;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.model.SharedKey;
import com.elrifen.home.ui.kdslock.KdsLockBasicSettingsActivity;
import com.elrifen.home.ui.kdslock.KdsLockRenameActivity;
import com.elrifen.home.ui.kdslock.KdsSharedLockRenameActivity;

public final class RenameClickListener implements View.OnClickListener {
    public final KdsLockBasicSettingsActivity activity;

    public RenameClickListener(final KdsLockBasicSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        Intent intent;
        String extra, value;
        // The two branches pick different extra keys: "SharedKeyName" holding the key alias, or
        // "LockID" holding activity.lockId.
        if (activity.lock.isShared()) {
            final SharedKey sharedKey = activity.lock.getExt().getSharedKey();
            intent = new Intent(activity, KdsSharedLockRenameActivity.class);
            intent.putExtra("DeviceID", activity.lock.getDeviceID());
            intent.putExtra("SharedKeyID", sharedKey.getKid());
            extra = "SharedKeyName";
            value = sharedKey.getAlias();
        } else {
            intent = new Intent(activity, KdsLockRenameActivity.class);
            extra = "LockID";
            value = activity.lockId;
        }
        // The extra chosen above is added once here, after any branch-specific extras.
        intent.putExtra(extra, value);
        activity.startActivity(intent);
    }
}
