/*
 * Handles the /v1/alias-name response. A failure dismisses the waiting dialog and advances anyway.
 * A success sends a second request through accountApi.changeAliasName, and SaveAliasCallback ends
 * the chain.
 */
package com.elrifen.jni.binding2;

import android.text.TextUtils;

import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.cloudapi.AccountApi;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.callback3.ResponseHandler;

public class SaveAliasRequestCallback extends ResponseHandler<Object> {

    public final AliasNameFragment owner;

    public SaveAliasRequestCallback(AliasNameFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFail(HttpFailure o) {
        this.owner.waitingDialog.dismissDialog();
        this.owner.ui.nextStep();
    }

    @Override
    public void onSucc(Object o) {
        final AccountApi client = ApiHolder.accountApi;
        String deviceId = this.owner.ui.getGatewayId();
        // The alias is read from the input again at response time, with the same fallback to the
        // gateway id when it is empty.
        String aliasName = this.owner.aliasInput.getEditableText().toString();
        client.changeAliasName(deviceId, TextUtils.isEmpty(aliasName) ? this.owner.ui.getGatewayId() : aliasName, new SaveAliasCallback(this));
    }
}
