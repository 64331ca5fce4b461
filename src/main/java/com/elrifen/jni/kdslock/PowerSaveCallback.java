/*
 * Receives the result of a power-save change for a lock. On success it records the new flag on the
 * lock's extension data, hands the same flag to the activity's power-state runnable on the UI
 * thread and hides loading. On error it hides loading and shows an indefinite failure snackbar.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.kdslock.KdsLockPowerSaveActivity;
import com.elrifen.jni.callback.BaseCallback;
import com.elrifen.jni.util.SnackbarUtils;

public final class PowerSaveCallback extends BaseCallback {
    public final KdsLockPowerSaveActivity activity;

    public final boolean powerSave;

    public PowerSaveCallback(KdsLockPowerSaveActivity activity, boolean powerSave) {
        this.activity = activity;
        this.powerSave = powerSave;
    }

    @Override
    public final void onError(AlfredError error) {
        activity.loading.dismiss();
        SnackbarUtils.showIndefinite(R.string.lock_set_power_save_failed,
                activity.contentView);
    }

    @Override
    public final void onSuccess() {
        // The lock model is updated before the UI runnable is posted, so the runnable sees the new
        // value.
        activity.lock.getExt().setPowerSave(powerSave);
        // The shared runnable gets the flag through its argument field, so this must be set before
        // it is posted.
        activity.powerStateCallback.argument = powerSave;
        activity.runOnUiThread(activity.powerStateCallback);
        activity.loading.dismiss();
    }
}
