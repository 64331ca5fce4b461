/*
 * Reads the lock's parameter info through the fragment's lockManager. Whether the read succeeds or
 * fails, it then calls startQueryStatus(500). On success the bytes are stored on the lock with
 * type byte -125, and whatever setParameterInfo returns is reported as an event for the lock's
 * did.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;

public final class GetParamInfoTask implements Runnable {
    private final KdsLockFragment fragment;

    public GetParamInfoTask(KdsLockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.lockManager.checkParamInfo(new GetParamInfoCallback(this));
    }

    public final class GetParamInfoCallback implements Converter<byte[], AlfredError> {
        private final GetParamInfoTask owner;

        public GetParamInfoCallback(GetParamInfoTask owner) {
            this.owner = owner;
        }

        @Override
        public void onFail(AlfredError error) {
            owner.fragment.logChunkList("# Get parameter info failed!");
            // Failure still calls startQueryStatus, so status querying goes on after a failed
            // read.
            owner.fragment.startQueryStatus(500);
        }

        @Override
        public void onSucc(byte[] paramInfo) {
            owner.fragment.logChunks("# Get parameter info successfully");
            KdsLockFragment fragment = owner.fragment;
            fragment.reportEvent(fragment.lock.getDid(), fragment.lock.setParameterInfo((byte) -125, paramInfo));
            fragment.startQueryStatus(500);
        }
    }
}
