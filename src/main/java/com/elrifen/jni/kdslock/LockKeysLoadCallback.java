/*
 * Reacts to the server response for lock keys. On success it applies key changes and then syncs
 * key schedules. On failure it reports the HTTP failure message.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.google.gson.JsonObject;

public final class LockKeysLoadCallback extends ResponseHandler<JsonObject> {
    public final LockKeysActivity presenter;

    public LockKeysLoadCallback(LockKeysActivity presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onSucc(JsonObject json) {
        // The JSON body is not read here. Changes are applied before the schedule sync begins, so
        // the sync sees the updated keys.
        presenter.applyKeyChanges();
        presenter.syncKeySchedules();
    }

    @Override
    public final void onFail(HttpFailure failure) {
        LockKeysActivity.reportError(presenter, failure.message);
    }
}
