/*
 * Receives the result of the direct command started by LockTask and logs it with the sender and
 * device fields from args. It sets the lock's final status, 3 on success or 2 on failure, and on
 * failure also shows an error snackbar.
 */
package com.elrifen.home.ui.device;

import android.os.SystemClock;

import com.elrifen.home.R;
import com.elrifen.home.base.ResultCallback;
import com.elrifen.home.business.log.DeviceLog;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.util.SnackbarUtil;

final class LockResultCallback implements ResultCallback {
    final LockTask parent;
    /**
     * Indices: 0 DID, 1 sender, 2 past-tense operation, 3 device ID, 4 type, 5 model; the lock is
     * found again by DID when the result arrives.
     */
    final String[] args;

    LockResultCallback(LockTask parent, String[] args) {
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
            lock.setStatus(2);
            // Holds the redraw until 1500 ms after LockTask stamped lastOperationTime. A failure
            // after 400 ms posts it with an 1100 ms delay; one after 2000 ms gives a negative
            // remainder, so it is posted at once.
            long elapsedTime = SystemClock.elapsedRealtime() - parent.fragment.lastOperationTime;
            if (1500L - elapsedTime > 0L) {
                parent.fragment.postTask(parent.fragment.refreshRunnable, 1500L - elapsedTime);
            } else {
                parent.fragment.postTask(parent.fragment.refreshRunnable, 0L);
            }
        }

        SnackbarUtil.showError(parent.fragment.layout, R.string.lock_app_lock_failed);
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
            lock.setStatus(3);
            // Same timing as the failure path; for example, a success after 900 ms posts the
            // redraw with a 600 ms delay.
            long elapsedTime = SystemClock.elapsedRealtime() - parent.fragment.lastOperationTime;
            if (1500L - elapsedTime > 0L) {
                parent.fragment.postTask(parent.fragment.refreshRunnable, 1500L - elapsedTime);
            } else {
                parent.fragment.postTask(parent.fragment.refreshRunnable, 0L);
            }
        }
    }
}
