/*
 * Continues the connection flow after the lock time is set, on success and failure alike. ML2 and
 * DB1S locks reconnect to the address after 250 ms and return, leaving loading shown and the queue
 * waiting. Other known locks are shown connected, after which loading is hidden and runNextTask
 * moves the activity's queue on.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLock;

public final class SetTimeCallback implements com.elrifen.jni.async.Converter {
    public final BaseLockActivity owner;
    public final String lockAddress;

    public SetTimeCallback(BaseLockActivity owner, String lockAddress) {
        this.owner = owner;
        this.lockAddress = lockAddress;
    }

    @Override
    public final void onSucc(final Object argument) {
        byte[] response = (byte[]) argument;
        BaseLockActivity activity = this.owner;
        activity.printLongChunked("# Set time successfully");

        // If no lock is stored under the address, the flow skips straight to hiding loading and
        // running the next task.
        KdsLock lock = activity.lockRepository.getLock(lockAddress);
        if (lock != null) {
            // ML2 and DB1S still need their mode (parameter) step after setting the time.
            if (lock.isDeviceML2() || lock.isDeviceDB1S()) {
                BaseTaskActivity.postDelayed(250L, () -> BaseLockActivity.connectLockAsync(activity, lockAddress));
                return;
            } else {
                activity.showConnected(lock);
            }
        }

        // Reached only when no reconnect was posted, so each reply advances the queue at most
        // once.
        activity.loadingHelper.hide();
        activity.runNextTask();
    }

    @Override
    public final void onFail(Object argument) {
        AlfredError err = (AlfredError) argument;
        BaseLockActivity activity = this.owner;
        activity.printLongBuffered("# Set time failed!");

        KdsLock lock = activity.lockRepository.getLock(lockAddress);
        if (lock != null) {
            if (lock.isDeviceML2() || lock.isDeviceDB1S()) {
                // A failed sync still continues ML2 and DB1S with the mode step rather than
                // stopping.
                BaseTaskActivity.postDelayed(250L, () -> BaseLockActivity.connectLockAsync(activity, lockAddress));
                return;
            } else {
                activity.showConnected(lock);
            }
        }

        activity.loadingHelper.hide();
        activity.runNextTask();
    }
}
