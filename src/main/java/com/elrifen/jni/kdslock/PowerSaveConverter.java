/*
 * Handles the async result of a power-save change. Failure and success are handled as in the
 * callback form: success stores the flag on the lock and posts the activity's power-state runnable
 * with it. Success also uploads the setting for the lock's did as a one-entry map.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.ui.kdslock.KdsLockPowerSaveActivity;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.SnackbarUtils;

import java.util.HashMap;

public final class PowerSaveConverter implements Converter {
    public final KdsLockPowerSaveActivity activity;

    public final boolean powerSave;

    public PowerSaveConverter(KdsLockPowerSaveActivity activity, boolean powerSave) {
        this.activity = activity;
        this.powerSave = powerSave;
    }

    @Override
    public final void onFail(Object error) {
        activity.loading.dismiss();
        SnackbarUtils.showIndefinite(R.string.lock_set_power_save_failed,
                activity.contentView);
    }

    @Override
    public final void onSucc(Object data) {
        activity.lock.getExt().setPowerSave(powerSave);
        // The flag goes into the shared runnable's argument field before the runnable is posted to
        // the UI thread.
        activity.powerStateCallback.argument = powerSave;
        activity.runOnUiThread(activity.powerStateCallback);

        HashMap<String, Object> map = new HashMap<>();
        // The flag is sent as a number: powerSave true stores 1, false stores 0.
        map.put("powersave", powerSave ? 1 : 0);
        activity.uploadLockInfo(activity.lock.getDid(), map);

        activity.loading.dismiss();
    }
}
