/*
 * The last link of the alias-save chain. On success and on failure alike, it dismisses the
 * AliasNameFragment's waiting dialog, reached through owner.owner, and advances the flow, so a
 * failed rename does not stop binding.
 */
package com.elrifen.jni.binding2;

import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.google.gson.JsonObject;

public class SaveAliasCallback extends ResponseHandler<JsonObject> {

    public final SaveAliasRequestCallback owner;

    public SaveAliasCallback(SaveAliasRequestCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onFail(HttpFailure o) {
        owner.owner.waitingDialog.dismissDialog();
        owner.owner.ui.nextStep();
    }

    @Override
    public void onSucc(JsonObject o) {
        owner.owner.waitingDialog.dismissDialog();
        owner.owner.ui.nextStep();
    }
}
