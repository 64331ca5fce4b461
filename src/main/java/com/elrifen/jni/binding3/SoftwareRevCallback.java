/*
 * Handles the software-revision read during pairing. On success the bytes are read as ASCII,
 * logged under the current step, set on the lock's ext, and pairing continues through nextStep. On
 * failure it logs the step and posts the error's description through PairingTask.postError.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.AppUtils;

public final class SoftwareRevCallback
        implements Converter {

    public final PairingTask fragment;

    public SoftwareRevCallback(PairingTask fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSucc(Object result) {
        byte[] data = (byte[]) result;

        String softwareVer = AppUtils.bytesToAscii(data);
        fragment.logFormatChunkSeq("## Step%d. We got SoftwareRev: %s", fragment.step, softwareVer);

        fragment.lock.getExt().setSoftwareVer(softwareVer);

        fragment.nextStep();
    }

    @Override
    public void onFail(Object e) {
        AlfredError error = (AlfredError) e;

        fragment.logFormatChunkList("## Step%d. Get SoftwareRev failed!", fragment.step);

        PairingTask.postError(fragment, error.toDescription());
    }
}
