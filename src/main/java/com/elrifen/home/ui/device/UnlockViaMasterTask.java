/*
 * Starts an unlock through the master device: it marks the lock with status 11, posts a redraw and
 * stamps lastOperationTime, then asks deviceManager to unlock via the master, with an
 * UnlockViaMasterCallback for the outcome.
 */
package com.elrifen.home.ui.device;

import android.os.SystemClock;

import com.elrifen.home.base.TaskCallback;
import com.elrifen.home.model.KdsLock;

final class UnlockViaMasterTask extends TaskCallback<String> {
    final DevicesFragment fragment;

    UnlockViaMasterTask(DevicesFragment fragment) {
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
            lock.setStatus(11);
            fragment.postTask(fragment.refreshRunnable, 0L);

            fragment.lastOperationTime = SystemClock.elapsedRealtime();
        }


        // argv[6] is the master's device ID and argv[3] the lock's; the request is made even when
        // the DID lookup above failed.
        fragment.deviceManager.unlockViaMaster(argv[6], argv[3],
                new UnlockViaMasterCallback(this, argv));
    }
}
