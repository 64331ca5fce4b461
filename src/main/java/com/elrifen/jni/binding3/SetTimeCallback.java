/*
 * Handles the set-time step of a PairingTask. On success it only logs and advances with nextStep,
 * since the returned bytes are not stored. On failure it logs the step number and posts the
 * error's description without advancing.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.model.AlfredError;

import com.elrifen.jni.async.Converter;

public final class SetTimeCallback implements Converter {
    public final PairingTask pairingTask;

    public SetTimeCallback(PairingTask pairingTask) {
        this.pairingTask = pairingTask;
    }

    @Override // com.elrifen.jni.async.Converter
    public final void onFail(Object obj) {
        // The failure payload must be an AlfredError, or the cast throws before anything is
        // logged.
        AlfredError error = (AlfredError) obj;
        PairingTask pairingTask = this.pairingTask;
        pairingTask.logFormatChunkList("## Step%d. set time failed!", pairingTask.step);
        PairingTask.postError(pairingTask, error.toDescription());
    }

    @Override // com.elrifen.jni.async.Converter
    public final void onSucc(Object obj) {
        // If the payload is not a byte array, this cast throws before the task advances.
        byte[] data = (byte[]) obj;
        PairingTask pairingTask = this.pairingTask;
        pairingTask.logFormatChunks("## Step%d. try to set time successfully", pairingTask.step);
        pairingTask.nextStep();
    }
}
