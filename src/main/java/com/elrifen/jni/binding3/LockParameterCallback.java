/*
 * Handles the outcome of the lock-parameter step of a PairingTask. On success it saves the
 * returned bytes as parameter info, together with a fixed leading byte, and advances with
 * nextStep. On failure it logs the step number and posts the error's description, leaving the step
 * unchanged.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.model.AlfredError;

import com.elrifen.jni.async.Converter;

public final class LockParameterCallback implements Converter {
    public final PairingTask pairingTask;

    public LockParameterCallback(PairingTask pairingTask) {
        this.pairingTask = pairingTask;
    }

    @Override // com.elrifen.jni.async.Converter
    public final void onFail(Object obj) {
        // The failure payload must be an AlfredError, or the cast throws before anything is
        // logged.
        AlfredError error = (AlfredError) obj;
        PairingTask pairingTask = this.pairingTask;
        pairingTask.logFormatChunkList("## Step%d. get lock parameter info failed!", pairingTask.step);
        PairingTask.postError(pairingTask, error.toDescription());
    }

    @Override // com.elrifen.jni.async.Converter
    public final void onSucc(Object obj) {
        byte[] data = (byte[]) obj;
        PairingTask pairingTask = this.pairingTask;
        pairingTask.logFormatChunks("## Step%d. We got lock parameter successfully", pairingTask.step);
        // The parameter info is saved before nextStep so later steps see it. The byte argument is
        // the same constant on every call.
        pairingTask.lock.setParameterInfo((byte) -125, data);
        pairingTask.nextStep();
    }
}
