/*
 * Receives the result of the direct command started by UnlockTask and logs it with the sender and
 * device fields from args. It sets the lock's final status, 2 on success or 3 on failure, and on
 * failure also shows the unlock-failed snackbar.
 */
package com.elrifen.home.ui.device;

import android.os.SystemClock;

import com.elrifen.home.R;
import com.elrifen.home.base.ResultCallback;
import com.elrifen.home.business.log.DeviceLog;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.util.SnackbarUtil;

final class UnlockResultCallback implements ResultCallback {
    final UnlockTask parent;
    /**
     * Indices: 0 DID, 1 sender, 2 past-tense operation, 3 device ID, 4 type, 5 model, as built by
     * sendLockCommand.
     */
    final String[] args;

    UnlockResultCallback(UnlockTask parent, String[] args) {
        this.parent = parent;
        this.args = args;
    }

    @Override
    public void onFail(Object data) {
        AlfredError error = (AlfredError) data;
        DeviceLog.log(parent.fragment.TAG, String.format("%s %s failed(%s).",
                        args[1], args[2], error.toDescription()),
                args[3], args[4], args[5]);
        KdsLock lock = parent.fragment.messageManager.findLock(args[0]);
        if (lock == null) {
            new StringBuilder("Can't find legal device \"").append(args[0]).append("\"");
        } else {
            // Display new status
            lock.setStatus(3);
            // Holds the redraw until 1500 ms after UnlockTask stamped lastOperationTime. A failure
            // after 500 ms posts it with a 1000 ms delay; any elapsed time of 1500 ms or more
            // posts it at once.
            long elapsedTime = SystemClock.elapsedRealtime() - parent.fragment.lastOperationTime;
            if (1500L - elapsedTime > 0L) {
                parent.fragment.postTask(parent.fragment.refreshRunnable, 1500L - elapsedTime);
            } else {
                parent.fragment.postTask(parent.fragment.refreshRunnable, 0L);
            }
        }

        SnackbarUtil.showError(parent.fragment.layout, R.string.lock_app_unlock_failed);
    }

    @Override
    public void onSucc(Object data) {
        DeviceLog.log(parent.fragment.TAG, String.format("%s %s successfully.",
                        args[1], args[2]),
                args[3], args[4], args[5]);
        KdsLock lock = parent.fragment.messageManager.findLock(args[0]);
        if (lock == null) {
            new StringBuilder("Can't find legal device \"").append(args[0]).append("\"");
        } else {
            // Display new status
            lock.setStatus(2);
            // Same timing on success; for example, 1200 ms elapsed gives a 300 ms delay.
            long elapsedTime = SystemClock.elapsedRealtime() - parent.fragment.lastOperationTime;
            if (1500L - elapsedTime > 0L) {
                parent.fragment.postTask(parent.fragment.refreshRunnable, 1500L - elapsedTime);
            } else {
                parent.fragment.postTask(parent.fragment.refreshRunnable, 0L);
            }
        }
    }
}
