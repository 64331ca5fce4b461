/*
 * On click, shows a snackbar with the lock's last Bluetooth signal time, formatted by
 * printBleSignalTime.
 */
package com.elrifen.jni.kdslock;

import android.view.View;

import com.elrifen.home.R;
import com.elrifen.home.ui.kdslock.KdsLockInfoActivity;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;

public final class BleSignalClickListener implements View.OnClickListener {
    public final KdsLockInfoActivity activity;

    public BleSignalClickListener(KdsLockInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Zero or negative times are skipped, so the click does nothing in that case.
        if (activity.lock.getBleSignalTime() > 0L) {
            String message = AppUtils.getString(R.string.subdevice_signal_time_notify,
                    activity.lock.printBleSignalTime());
            SnackbarUtils.showMessage(v, message, 0);
        }
    }
}
