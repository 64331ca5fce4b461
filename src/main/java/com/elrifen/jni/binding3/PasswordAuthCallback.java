/*
 * Handles the outcome of the authentication step of a PairingTask. On success it only logs and
 * advances with nextStep; nothing from the payload is stored on the lock. On failure it logs the
 * step number and posts the error's description without advancing.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.model.AlfredError;

import com.elrifen.jni.async.Converter;

public final class PasswordAuthCallback implements Converter {
    public final PairingTask pairingTask;

    public PasswordAuthCallback(PairingTask pairingTask) {
        this.pairingTask = pairingTask;
    }

    @Override // com.elrifen.jni.async.Converter
    public final void onFail(Object obj) {
        // The failure payload must be an AlfredError, or the cast throws before anything is
        // logged.
        AlfredError error = (AlfredError) obj;
        PairingTask pairingTask = this.pairingTask;
        pairingTask.logFormatChunkList("## Step%d. try to do authentication failed!", pairingTask.step);
        PairingTask.postError(pairingTask, error.toDescription());
    }

    @Override // com.elrifen.jni.async.Converter
    public final void onSucc(Object obj) {
        // If the payload is not a byte array, this cast throws ClassCastException before the log
        // line and nextStep run.
        byte[] data = (byte[]) obj;
        PairingTask pairingTask = this.pairingTask;
        pairingTask.logFormatChunks("## Step%d. we got password3", pairingTask.step);
        pairingTask.nextStep();
    }
}
