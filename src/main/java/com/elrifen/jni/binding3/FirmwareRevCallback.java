/*
 * Handles the firmware-revision read during pairing. On success it decodes the returned bytes as
 * ASCII, logs the text with the current step number, stores it on the lock's ext and calls
 * nextStep. On failure it logs the step and posts the error's description through
 * PairingTask.postError.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.AppUtils;

public final class FirmwareRevCallback
        implements Converter {

    public final PairingTask fragment;

    public FirmwareRevCallback(PairingTask fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSucc(Object result) {
        byte[] data = (byte[]) result;

        String firmwareVer = AppUtils.bytesToAscii(data);
        fragment.logFormatChunkSeq("## Step%d. We got FirmwareRev: %s", fragment.step, firmwareVer);

        fragment.lock.getExt().setFirmwareVer(firmwareVer);

        fragment.nextStep();
    }

    @Override
    public void onFail(Object e) {
        AlfredError error = (AlfredError) e;

        fragment.logFormatChunkList("## Step%d. Get FirmwareRev failed!", fragment.step);

        PairingTask.postError(fragment, error.toDescription());
    }
}
