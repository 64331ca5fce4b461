/*
 * Handles the device-list HTTP response for a DeviceListSync: a failure posts the sync's fail task
 * with the error message, and a JSON success starts a rebuild thread on that sync.
 */
package com.elrifen.jni.data;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.jni.async.ParamRunnable;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.google.gson.JsonObject;

public final class DeviceCallback extends ResponseHandler<JsonObject> {
    public final DeviceListSync manager;

    public DeviceCallback(DeviceListSync devicelistsync) {
        super();
        manager = devicelistsync;
    }

    @Override
    public final void onFail(HttpFailure failure) {
        // The fail task is the sync's own shared runnable, so its argument is overwritten by each
        // failure before posting.
        ParamRunnable failTask = manager.failCallbackTask;
        failTask.argument = failure.message;
        BaseTaskObject.postTask(failTask);
    }

    @Override
    public final void onSucc(JsonObject object) {
        manager.new RebuildThread(object).start();
    }
}
