/*
 * Turns the reply to the upgrade-confirm request into the upgrade task's next event. A reply
 * reporting success calls postSuccess. A reply reporting failure posts a generic request-failed
 * description. A transport failure posts the server's message.
 */
package com.elrifen.jni.gatewaysettings;

import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.UpdateConfirmResponse;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;

public final class UpgradeConfirmCallback extends ResponseHandler<UpdateConfirmResponse> {
    public final GatewayUpgradeTask task;

    public UpgradeConfirmCallback(GatewayUpgradeTask task) {
        super();
        this.task = task;
    }

    @Override
    public void onSucc(UpdateConfirmResponse data) {
        if (data.isSuccess()) task.postSuccess();
        else task.postError(AlfredError.REQUEST_FAILED.toDescription());
    }

    @Override
    public void onFail(HttpFailure failure) {
        task.postError(failure.message);
    }
}
