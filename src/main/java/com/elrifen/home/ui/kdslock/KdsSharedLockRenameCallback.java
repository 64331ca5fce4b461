/*
 * Handles the alias change result for a shared lock rename. On success it updates the shared key
 * alias on the cached door lock found under the activity's device id, and updates the auto-unlock
 * alias. Both outcomes then call the activity's finishWithResult.
 */
package com.elrifen.home.ui.kdslock;

import com.elrifen.home.model.DeviceType;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.data.AutoUnlockManager;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.google.gson.JsonObject;

public final class KdsSharedLockRenameCallback extends ResponseHandler<JsonObject> {
    public final KdsSharedLockRenameActivity activity;

    public KdsSharedLockRenameCallback(KdsSharedLockRenameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFail(HttpFailure t) {
        this.activity.finishWithResult();
    }

    @Override
    public final void onSucc(JsonObject result) {
        KdsLock lock = (KdsLock) DeviceManagerFacade.getInstance().getDevice(this.activity.deviceId, DeviceType.DOOR_LOCK);
        // A lock missing from the local cache is skipped, but the auto-unlock alias is still
        // updated.
        if (lock != null) {
            lock.getExt().getSharedKey().setAlias(this.activity.getNameText());
        }

        AutoUnlockManager.getInstance().updateAlias(this.activity.deviceId, this.activity.getNameText());
        this.activity.finishWithResult();
    }
}
