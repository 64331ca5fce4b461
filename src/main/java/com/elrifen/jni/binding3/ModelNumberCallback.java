/*
 * Handles the model-number read during pairing. On success it turns the bytes into ASCII text,
 * logs it with the step number, records it on the lock's ext and moves on with nextStep. On
 * failure it logs the step and posts the error's description through PairingTask.postError.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.AppUtils;

public final class ModelNumberCallback
        implements Converter {

    public final PairingTask fragment;

    public ModelNumberCallback(PairingTask fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSucc(Object result) {
        byte[] data = (byte[]) result;

        String modelNumber = AppUtils.bytesToAscii(data);
        fragment.logFormatChunkSeq("## Step%d. We got ModelNumber: %s", fragment.step, modelNumber);

        fragment.lock.getExt().setModelNumber(modelNumber);

        fragment.nextStep();
    }

    @Override
    public void onFail(Object e) {
        AlfredError error = (AlfredError) e;

        fragment.logFormatChunkList("## Step%d. Get ModelNumber failed!", fragment.step);

        PairingTask.postError(fragment, error.toDescription());
    }
}
