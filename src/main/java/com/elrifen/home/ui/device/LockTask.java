/*
 * Starts a direct lock command: it marks the lock with status 12, posts a redraw and stamps the
 * fragment's lastOperationTime, then sends command byte 1 through smartLockManager with a
 * LockResultCallback for the result.
 */
package com.elrifen.home.ui.device;

import android.os.SystemClock;

import com.elrifen.home.base.TaskCallback;
import com.elrifen.home.model.KdsLock;

final class LockTask extends TaskCallback<String> {
    final DevicesFragment fragment;

    LockTask(DevicesFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void execute(Object[] args) {
        String[] argv = (String[]) args;
        final KdsLock lock = fragment.messageManager.findLock(argv[0]);
        if (lock == null) {
            new StringBuilder("Can't find legal device \"").append(argv[0]).append("\"");
        } else {
            lock.recLastOperation();

            // Display new status
            lock.setStatus(12);
            fragment.postTask(fragment.refreshRunnable, 0L);

            fragment.lastOperationTime = SystemClock.elapsedRealtime();
        }

        // The command is sent even when the DID lookup fails; only the status display and
        // timestamps are skipped.
        fragment.smartLockManager.sendCommand((byte) 1, new LockResultCallback(this, argv));
    }
}
