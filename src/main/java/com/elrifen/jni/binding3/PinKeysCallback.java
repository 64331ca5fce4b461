/*
 * Handles the pin-key step of a PairingTask when the keys arrive as a ready-made list. On success
 * it appends them to the key list of the lock's extension and calls nextStep. On failure it logs
 * the step number and posts the error's description, leaving the step where it was.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.model.AlfredError;

import java.util.List;

import com.elrifen.jni.async.Converter;

public final class PinKeysCallback implements Converter {
    public final PairingTask pairingTask;

    public PinKeysCallback(PairingTask pairingTask) {
        this.pairingTask = pairingTask;
    }

    @Override // com.elrifen.jni.async.Converter
    public final void onFail(Object obj) {
        // The failure payload must be an AlfredError, or the cast throws before anything is
        // logged.
        AlfredError error = (AlfredError) obj;
        PairingTask pairingTask = this.pairingTask;
        pairingTask.logFormatChunkList("## Step%d. get lock pin-keys failed!", pairingTask.step);
        PairingTask.postError(pairingTask, error.toDescription());
    }

    @Override // com.elrifen.jni.async.Converter
    public final void onSucc(Object obj) {
        List keys = (List) obj;
        PairingTask pairingTask = this.pairingTask;
        pairingTask.logFormatChunks("## Step%d. try to get lock pin-keys successfully", pairingTask.step);
        // Appends to the list returned by getKeys. A null payload makes addAll throw
        // NullPointerException, so the task never advances.
        pairingTask.lock.getExt().getKeys().addAll(keys);
        pairingTask.nextStep();
    }
}
