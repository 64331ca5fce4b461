/*
 * Sends the current lock time from ByteUtils.getLockTime to the lock through the fragment's
 * lockManager. Whether the write succeeds or fails, the next step depends only on the device type.
 * ML2 and DB1S locks run the fragment's nextTask through ChunkedLogger.runOnMain, and all others
 * call startQueryStatus(500).
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.ChunkedLogger;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.common.ByteUtils;

public final class SetTimeTask implements Runnable {
    private final KdsLockFragment fragment;

    public SetTimeTask(KdsLockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.lockManager.setTime(ByteUtils.getLockTime(), new SetTimeCallback(this));
    }

    public final class SetTimeCallback implements Converter<byte[], AlfredError> {
        private final SetTimeTask owner;

        public SetTimeCallback(SetTimeTask owner) {
            this.owner = owner;
        }

        @Override
        public void onFail(AlfredError error) {
            owner.fragment.logChunkList("# Set time failed!");
            KdsLockFragment fragment = owner.fragment;
            // A failed write is not retried; the sequence goes on exactly as it does on success.
            boolean exitly = fragment.lock.isDeviceML2() || fragment.lock.isDeviceDB1S();
            if (exitly) {
                ChunkedLogger.runOnMain(fragment.nextTask);
            } else {
                fragment.startQueryStatus(500);
            }
        }

        @Override
        public void onSucc(byte[] bytes) {
            owner.fragment.logChunks("# Set time successfully");
            KdsLockFragment fragment = owner.fragment;
            // Example: a DB1S lock moves on to nextTask, while any other model goes to
            // startQueryStatus(500).
            boolean exitly = fragment.lock.isDeviceML2() || fragment.lock.isDeviceDB1S();
            if (exitly) {
                ChunkedLogger.runOnMain(fragment.nextTask);
            } else {
                fragment.startQueryStatus(500);
            }
        }
    }
}
