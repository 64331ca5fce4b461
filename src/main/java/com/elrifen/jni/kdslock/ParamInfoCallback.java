/*
 * Handles the reply to a lock parameter read. On success the bytes are parsed into the lock for
 * the address and the result is uploaded under its did. On success or failure a known lock is
 * shown as connected, loading is hidden and runNextTask advances the activity's queue, so a failed
 * read never stalls the queue.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLock;

public final class ParamInfoCallback implements com.elrifen.jni.async.Converter {
    public final BaseLockActivity owner;
    public final String lockAddress;

    public ParamInfoCallback(BaseLockActivity owner, String lockAddress) {
        this.owner = owner;
        this.lockAddress = lockAddress;
    }

    @Override
    public final void onSucc(final Object argument) {
        byte[] response = (byte[]) argument;
        BaseLockActivity activity = this.owner;
        activity.printLongChunked("# Get parameter info successfully");

        KdsLock lock = activity.lockRepository.getLock(lockAddress);
        if (lock != null) {
            // Parse update lock with binary data
            activity.uploadLockInfo(lock.getDid(),
                    lock.setParameterInfo((byte) -125, response));

            activity.showConnected(lock);
        }

        activity.loadingHelper.hide();
        activity.runNextTask();
    }

    @Override
    public final void onFail(Object argument) {
        AlfredError err = (AlfredError) argument;
        BaseLockActivity activity = this.owner;
        activity.printLongBuffered("# Get parameter info failed!");

        // Failure leaves the lock's parameters as they were and still shows the lock connected.
        KdsLock lock = activity.lockRepository.getLock(lockAddress);
        if (lock != null) {
            activity.showConnected(lock);
        }

        activity.loadingHelper.hide();
        activity.runNextTask();
    }
}
