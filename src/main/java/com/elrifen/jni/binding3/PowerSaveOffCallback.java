/*
 * Handles the result of the pairing step that turns off the lock's power-saving mode. On success
 * it marks power saving off in the lock's ext data and advances the PairingTask. On failure it
 * logs the step and reports the error description.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;

public final class PowerSaveOffCallback implements Converter {
    public final PairingTask owner;

    public PowerSaveOffCallback(PairingTask owner) {
        this.owner = owner;
    }

    @Override
    public void onSucc(Object user) {
        byte[] ret = (byte[]) user;
        owner.logFormatChunks("## Step%d. try to turn off power-saving mode successfully", owner.step);
        // The flag is set before nextStep, so it already reads false when the next step begins.
        owner.lock.getExt().setPowerSave(false);
        owner.nextStep();
    }

    @Override
    public void onFail(Object user) {
        AlfredError error = (AlfredError) user;
        owner.logFormatChunkList("## Step%d. turn off power-saving mode failed!", owner.step);
        PairingTask.postError(owner, error.toDescription());
    }
}
