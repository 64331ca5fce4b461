/*
 * Handles the access-card step of a PairingTask when the reply already arrives as a list of keys:
 * success appends them and advances the task, failure logs the step and posts the error.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.jni.async.Converter;

import java.util.List;

public final class AccessCardListCallback implements Converter<List<KdsLockKey>, AlfredError> {
    public final PairingTask owner;

    public AccessCardListCallback(PairingTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onFail(AlfredError error) {
        owner.logFormatChunkList("## Step%d. get lock access cards failed!", owner.step);
        PairingTask.postError(owner, error.toDescription());
    }

    @Override
    public final void onSucc(List<KdsLockKey> response) {
        owner.logFormatChunks("## Step%d. try to get lock access cards successfully", owner.step);
        // Appends straight to the list returned by getKeys, while the byte-array callbacks go
        // through addKeys.
        owner.lock.getExt().getKeys().addAll(response);
        owner.nextStep();
    }
}
