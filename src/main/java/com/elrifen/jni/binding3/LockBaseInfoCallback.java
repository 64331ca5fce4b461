/*
 * Handles the outcome of the lock base-info step of a PairingTask. On success it stores the
 * returned bytes as the lock's base info and moves on with nextStep. On failure it logs the
 * current step number and reports the error's description through PairingTask.postError, without
 * advancing.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.model.AlfredError;

import com.elrifen.jni.async.Converter;

public final class LockBaseInfoCallback implements Converter {
    public final PairingTask pairingTask;

    public LockBaseInfoCallback(PairingTask pairingTask) {
        this.pairingTask = pairingTask;
    }

    @Override // com.elrifen.jni.async.Converter
    public final void onFail(Object obj) {
        // The failure payload must be an AlfredError, or the cast throws before anything is
        // logged.
        AlfredError error = (AlfredError) obj;
        PairingTask pairingTask = this.pairingTask;
        pairingTask.logFormatChunkList("## Step%d. get lock base info failed!", pairingTask.step);
        PairingTask.postError(pairingTask, error.toDescription());
    }

    @Override // com.elrifen.jni.async.Converter
    public final void onSucc(Object obj) {
        byte[] data = (byte[]) obj;
        PairingTask pairingTask = this.pairingTask;
        pairingTask.logFormatChunks("## Step%d. We got lock base successfully", pairingTask.step);
        // The bytes are stored before nextStep so the next step can already see them.
        pairingTask.lock.setBaseInfo(data);
        pairingTask.nextStep();
    }
}
