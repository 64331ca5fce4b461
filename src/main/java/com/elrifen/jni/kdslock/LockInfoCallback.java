/*
 * Handles the lock's base info reply during connection and picks the next step of the activity's
 * task queue. On success it finds or creates the lock for the address, then stores and uploads the
 * parsed info. It then either stops for initial admin codes, hands off to a time sync, reconnects
 * ML2 and DB1S devices, or shows the lock as connected. The time sync and reconnect paths return
 * early with loading still shown and the queue waiting; the others hide loading, and all but the
 * admin code stop call runNextTask.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.common.ByteUtils;

public final class LockInfoCallback implements com.elrifen.jni.async.Converter {
    public final BaseLockActivity owner;
    public final String lockAddress;

    public LockInfoCallback(BaseLockActivity owner, String lockAddress) {
        this.owner = owner;
        this.lockAddress = lockAddress;
    }

    @Override
    public final void onSucc(final Object argument) {
        byte[] response = (byte[]) argument;
        BaseLockActivity activity = this.owner;
        activity.printLongChunked("We got lock base info success");
        // Not found means a new lock, create it after got base info object.
        boolean needAdd = false;
        KdsLock lock = activity.lockRepository.getLock(lockAddress);
        if (lock == null) {
            lock = activity.lockRepository.createLock(lockAddress);
            needAdd = true;
        }

        // createLock may still give null; then nothing is parsed and the flow only hides loading
        // and moves to the next task.
        if (lock != null) {
            // Parse update lock with binary data
            activity.uploadLockInfo(lock.getDid(), lock.setBaseInfo(response));

            // This stop skips runNextTask. A lock created just above is disconnected; a known lock
            // gets the queue cleared and the shared dialog task posted with its did.
            if (lock.getExt().isInitialAdminCodes()) {
                activity.loadingHelper.hide();
                if (needAdd) {
                    activity.lockManager.disconnect();
                } else {
                    activity.clearTaskQueue(); // the stopped flow must not hold the queue
                    activity.showDialogTask.argument = lock.getDid();
                    BaseTaskActivity.post(activity.showDialogTask);
                }
                return;
            }

            // Lock time is read from the base info
            long lockTime = ByteUtils.readTime(16, response);
            activity.printFormattedChunked("# Lock time             : %s (%d)",
                    ByteUtils.formatTime(lockTime,
                            "yyyy-MM-dd HH:mm:ss Z", lock.getExt().getTimeZone()), lockTime);

            long currentTime = ByteUtils.getLockTime();
            activity.printFormattedChunked("# Current time          : %s (%d)",
                    ByteUtils.formatTime(currentTime,
                            "yyyy-MM-dd HH:mm:ss Z", lock.getExt().getTimeZone()), currentTime);

            // Determine the lock time whether deviation is too large.
            if (currentTime - lockTime < -60 || currentTime - lockTime > 60) {
                // Reached when now minus lock time is outside -60..60 in getLockTime units;
                // exactly ±60 is tolerated. Example: lock 1000 and now 1075 differ by 75, so a
                // mode 0 DeviceTimeRetryTask runs after 500 ms and SetTimeCallback carries the
                // flow on.
                activity.printLong("# The lock time deviation is large and will start to try to synchronize correction!");
                BaseTaskActivity.postDelayed(500L, new DeviceTimeRetryTask(this, lockAddress, 0));
                return;
            }

            if (lock.isDeviceML2() || lock.isDeviceDB1S()) {
                BaseTaskActivity.postDelayed(250L, () -> BaseLockActivity.connectLockAsync(activity, lockAddress));
                return;
            } else {
                activity.showConnected(lock);
            }
        }

        activity.loadingHelper.hide();
        activity.runNextTask();
    }

    @Override
    public final void onFail(Object argument) {
        AlfredError err = (AlfredError) argument;
        BaseLockActivity activity = this.owner;
        activity.printLongBuffered("We got lock base info failed!");

        KdsLock lock = activity.lockRepository.getLock(lockAddress);
        if (lock != null) {
            // Status 3 is set before branching, so both the retry and showConnected see it.
            lock.setStatus(3);

            // ML2 and DB1S retry the connection after 250 ms through mode 1 and skip runNextTask
            // here.
            if (lock.isDeviceML2() || lock.isDeviceDB1S()) {
                BaseTaskActivity.postDelayed(250L, new DeviceTimeRetryTask(this, lockAddress, 1));
                return;
            }

            activity.showConnected(lock);
        }

        activity.loadingHelper.hide();
        activity.runNextTask();
    }
}
