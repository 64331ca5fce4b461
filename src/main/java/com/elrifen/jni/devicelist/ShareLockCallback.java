/*
 * Handles the shared-key delete issued by quitSharedLock: either outcome dismisses the waiting
 * dialog and runs a full list refresh, so a failed delete still reloads the list.
 */
package com.elrifen.jni.devicelist;

import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;

import com.google.gson.JsonObject;

public final class ShareLockCallback
        extends ResponseHandler<JsonObject> {
    public final DeviceListFragment owner;

    public ShareLockCallback(DeviceListFragment f) {
        owner = f;
    }

    @Override
    public void onFail(HttpFailure f) {
        owner.waitingDialog.dismiss();
        owner.refreshDeviceList(true);
    }

    @Override
    public void onSucc(JsonObject ap) {
        owner.waitingDialog.dismiss();
        owner.refreshDeviceList(true);
    }
}
