/*
 * Handles the server reply to a lock rename sent from the rename activity's update callback. On
 * success it renames the device in the shared device list and updates the auto-unlock alias, both
 * keyed by the lock's device id and using the name field's current text. Either outcome dismisses
 * loading and closes the activity.
 */
package com.elrifen.home.ui.kdslock;

import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.data.AutoUnlockManager;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.google.gson.JsonObject;

public final class KdsLockRenameCallback extends ResponseHandler<JsonObject> {
    public final KdsLockRenameActivity.UpdateCallback owner;

    public KdsLockRenameCallback(KdsLockRenameActivity.UpdateCallback callback) {
        this.owner = callback;
    }

    @Override
    public final void onFail(HttpFailure t) {
        this.owner.outer.loading.dismiss();
        this.owner.outer.finish();
    }

    @Override
    public final void onSucc(JsonObject result) {
        DeviceManagerFacade.getInstance().getDeviceList().rename(this.owner.outer.lock.getDeviceID(), this.owner.outer.getNameText());
        AutoUnlockManager.getInstance().updateAlias(this.owner.outer.lock.getDeviceID(), this.owner.outer.getNameText());

        this.owner.outer.loading.dismiss();
        this.owner.outer.finish();
    }
}
