/*
 * Handles the reply to the pairing task's fingerprint request, reached through the Converter
 * success or failure method.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.common.ByteUtils;

import java.util.List;

/**
 * Turns the lock's fingerprint occupancy bitmap into keys and stores them, then moves to the next
 * step.
 */
public final class FingerprintKeyCallback implements Converter<byte[], AlfredError> {
    public final PairingTask owner;

    public FingerprintKeyCallback(PairingTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onFail(AlfredError error) {
        owner.logFormatChunkList("## Step%d. get lock fingerprints failed!", owner.step);
        // A failure posts the error description and never calls nextStep, so the pairing sequence
        // stops at this step.
        PairingTask.postError(owner, error.toDescription());
    }

    @Override
    public final void onSucc(byte[] response) {
        owner.logFormatChunks("## Step%d. try to get lock fingerprints successfully", owner.step);
        // The fixed byte 0x04 goes with the raw reply to ByteUtils.toAccessToken;
        // AccessCardKeyCallback passes 0x03 in the same position, and both merge the result
        // through addKeys.
        List<KdsLockKey> token = ByteUtils.toAccessToken((byte) 0x04, response);
        owner.lock.getExt().addKeys(token);
        owner.nextStep();
    }
}
