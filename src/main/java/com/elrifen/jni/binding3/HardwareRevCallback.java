/*
 * Handles the hardware-revision read during pairing. On success the bytes become ASCII text, which
 * is logged with the step number, saved on the lock's ext, and followed by nextStep. On failure it
 * logs the step and posts the error's description through PairingTask.postError.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.AppUtils;

public final class HardwareRevCallback
        implements Converter {

    public final PairingTask fragment;

    public HardwareRevCallback(PairingTask fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSucc(Object result) {
        byte[] data = (byte[]) result;

        String hardwareVer = AppUtils.bytesToAscii(data);
        fragment.logFormatChunkSeq("## Step%d. We got HardwareRev: %s", fragment.step, hardwareVer);

        fragment.lock.getExt().setHardwareVer(hardwareVer);

        fragment.nextStep();
    }

    @Override
    public void onFail(Object e) {
        AlfredError error = (AlfredError) e;

        fragment.logFormatChunkList("## Step%d. Get HardwareRev failed!", fragment.step);

        PairingTask.postError(fragment, error.toDescription());
    }
}
