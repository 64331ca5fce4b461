/*
 * Ends the rename started by LockNameClickListener: whether changeAliasName succeeds or fails,
 * BindSuccessFragment.finish runs on the fragment reached through the held LockNameUpdateCallback.
 */
package com.elrifen.jni.binding3;

import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.google.gson.JsonObject;

public final class NameUpdateDoneCallback extends ResponseHandler<JsonObject> {
    public final LockNameUpdateCallback owner;

    public NameUpdateDoneCallback(LockNameUpdateCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onFail(HttpFailure failure) {
        BindSuccessFragment.finish(owner.owner);
    }

    @Override
    public final void onSucc(JsonObject result) {
        BindSuccessFragment.finish(owner.owner);
    }
}
