/*
 * Starts a lock command through the master device: it marks the lock with status 12, posts a
 * redraw and stamps lastOperationTime, then asks deviceManager to lock via the master, with a
 * LockViaMasterCallback for the outcome.
 */
package com.elrifen.home.ui.device;

import android.os.SystemClock;

import com.elrifen.home.base.TaskCallback;
import com.elrifen.home.model.KdsLock;

final class LockViaMasterTask extends TaskCallback<String> {
    final DevicesFragment fragment;

    LockViaMasterTask(DevicesFragment fragment) {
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


        // argv[6] is the master's device ID and argv[3] the lock's; the call goes out even if the
        // DID lookup above failed.
        fragment.deviceManager.lockViaMaster(argv[6], argv[3],
                new LockViaMasterCallback(this, argv));
    }
}
