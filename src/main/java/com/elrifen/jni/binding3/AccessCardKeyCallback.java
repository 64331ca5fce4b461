/*
 * Handles the reply to the pairing task's access-card request, reached through the Converter
 * success or failure method.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.common.ByteUtils;

import java.util.List;

/**
 * Turns the lock's access card occupancy bitmap into keys and stores them, then moves to the next
 * step.
 */
public final class AccessCardKeyCallback implements Converter<byte[], AlfredError> {
    public final PairingTask owner;

    public AccessCardKeyCallback(PairingTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onFail(AlfredError error) {
        owner.logFormatChunkList("## Step%d. get lock access cards failed!", owner.step);
        // A failure posts the error description and never calls nextStep, so the pairing sequence
        // stops at this step.
        PairingTask.postError(owner, error.toDescription());
    }

    @Override
    public final void onSucc(byte[] response) {
        owner.logFormatChunks("## Step%d. try to get lock access cards successfully", owner.step);
        // The fixed byte 0x03 goes with the raw reply to ByteUtils.toAccessToken;
        // FingerprintKeyCallback passes 0x04 in the same position, and both merge the result
        // through addKeys.
        List<KdsLockKey> token = ByteUtils.toAccessToken((byte) 0x03, response);
        owner.lock.getExt().addKeys(token);
        owner.nextStep();
    }
}
