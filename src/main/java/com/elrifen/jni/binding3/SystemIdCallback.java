/*
 * Handles the system-ID read during pairing. Unlike the revision callbacks, it keeps the raw
 * bytes: it logs them as hex, stores them on the lock's ext and calls nextStep. On failure it logs
 * the step number and posts the error's description through PairingTask.postError.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.AppUtils;

public final class SystemIdCallback
        implements Converter {

    public final PairingTask fragment;

    public SystemIdCallback(PairingTask fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSucc(Object result) {
        byte[] v = (byte[]) result;

        fragment.logFormatChunkSeq("## Step%d. We got SystemID: %s", fragment.step, AppUtils.bytesToHex(v));

        fragment.lock.getExt().setSystemID(v);

        fragment.nextStep();
    }

    @Override
    public void onFail(Object e) {
        AlfredError error = (AlfredError) e;
        fragment.logFormatChunkList("## Step%d. Get SystemID failed!", fragment.step);

        PairingTask.postError(fragment, error.toDescription());
    }
}
