/*
 * Middle step of the rename: after the device info post succeeds, it sets the name locally and
 * sends it through changeAliasName, with NameUpdateDoneCallback handling that reply.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.helpers.ApiHolder;
import com.google.gson.JsonObject;

public final class LockNameUpdateCallback extends ResponseHandler<JsonObject> {
    public final BindSuccessFragment owner;

    public LockNameUpdateCallback(BindSuccessFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onFail(HttpFailure failure) {
        // A failed post finishes the screen without changing the local name.
        BindSuccessFragment.finish(owner);
    }

    @Override
    public final void onSucc(JsonObject result) {
        KdsLock lock = owner.deviceManager.getLock(owner.ui.getLockId());
        // If the device manager no longer knows the UI's lock, the screen finishes without the
        // second call.
        if (lock == null) {
            BindSuccessFragment.finish(owner);
        } else {
            lock.getExt().setName(owner.getAlias());
            ApiHolder.ApiClient.changeAliasName(lock.getDeviceID(), owner.getAlias(), new NameUpdateDoneCallback(this));
        }
    }
}
