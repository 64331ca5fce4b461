/*
 * Handles the pin-key step of a PairingTask when the keys arrive as raw bytes. On success the
 * bytes are parsed with ByteUtils.keysFromBytes and added to the lock's extension data, then
 * nextStep runs. On failure it logs the step number and posts the error's description.
 * PinKeysCallback does the same job when the keys arrive as an already-built list.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.model.AlfredError;

import com.elrifen.jni.async.Converter;
import com.elrifen.jni.common.ByteUtils;

public final class PinKeysBytesCallback implements Converter {
    public final PairingTask pairingTask;

    public PinKeysBytesCallback(PairingTask pairingTask) {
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
        byte[] data = (byte[]) obj;
        PairingTask pairingTask = this.pairingTask;
        pairingTask.logFormatChunks("## Step%d. try to get lock pin-keys successfully", pairingTask.step);
        // The parsed keys are added to whatever keys the extension already holds, and this happens
        // before the task advances.
        pairingTask.lock.getExt().addKeys(ByteUtils.keysFromBytes((byte) 0, data));
        pairingTask.nextStep();
    }
}
