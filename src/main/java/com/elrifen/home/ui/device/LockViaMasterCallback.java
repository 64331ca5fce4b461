/*
 * Handles the outcome of a lock command sent through the master device. Like LockResultCallback,
 * it logs, sets status 3 on success or 2 on failure, and delays the redraw to the 1500 ms mark. It
 * also restarts the scheduled refresh with 6000, which sendLockCommandViaMaster stopped before
 * running the task.
 */
package com.elrifen.home.ui.device;

import android.os.SystemClock;

import com.elrifen.home.R;
import com.elrifen.home.business.LockBusiness;
import com.elrifen.home.business.log.DeviceLog;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.util.SnackbarUtil;

final class LockViaMasterCallback extends LockBusiness.LockOperationCallback {
    final LockViaMasterTask parent;
    /**
     * Seven entries: the six of LockResultCallback plus the master's device ID at index 6, which
     * the log text names.
     */
    final String[] args;

    LockViaMasterCallback(LockViaMasterTask parent, String[] args) {
        this.parent = parent;
        this.args = args;
    }

    @Override
    public void onFailed(AlfredError error) {
        DeviceLog.log(parent.fragment.TAG, String.format("%s %s through %s failed(%s).",
                        args[1], args[2], args[6], error.toDescription()),
                args[3], args[4], args[5]);

        KdsLock lock = parent.fragment.messageManager.findLock(args[0]);
        if (lock == null) {
            new StringBuilder("Can't find legal device \"").append(args[0]).append("\"");
        } else {
            // Display new status
            lock.setStatus(2);
            // A failure 300 ms after the task's stamp posts the redraw with a 1200 ms delay; after
            // 1500 ms or more it is posted at once.
            long elapsedTime = SystemClock.elapsedRealtime() - parent.fragment.lastOperationTime;
            if (1500L - elapsedTime > 0L) {
                parent.fragment.postTask(parent.fragment.refreshRunnable, 1500L - elapsedTime);
            } else {
                parent.fragment.postTask(parent.fragment.refreshRunnable, 0L);
            }
        }

        // Runs whether or not the lock was found, so the scheduler always comes back after a
        // via-master attempt.
        parent.fragment.scheduleRefresh(6000);

        SnackbarUtil.showError(parent.fragment.layout, R.string.lock_app_lock_failed);
    }

    @Override
    public void onSucceeded() {
        DeviceLog.log(parent.fragment.TAG, String.format("%s %s through %s successfully.",
                        args[1], args[2], args[6]),
                args[3], args[4], args[5]);

        KdsLock lock = parent.fragment.messageManager.findLock(args[0]);
        if (lock == null) {
            new StringBuilder("Can't find legal device \"").append(args[0]).append("\"");
        } else {
            // Display new status
            lock.setStatus(3);
            long elapsedTime = SystemClock.elapsedRealtime() - parent.fragment.lastOperationTime;
            if (1500L - elapsedTime > 0L) {
                parent.fragment.postTask(parent.fragment.refreshRunnable, 1500L - elapsedTime);
            } else {
                parent.fragment.postTask(parent.fragment.refreshRunnable, 0L);
            }
        }

        // Same restart on success, so both outcomes undo the earlier shutdownScheduler call.
        parent.fragment.scheduleRefresh(6000);
    }
}
