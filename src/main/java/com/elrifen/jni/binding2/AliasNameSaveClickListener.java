/*
 * When the finish button is clicked, it locks the button, shows the waiting dialog and posts the
 * gateway id and the alias to /v1/alias-name. SaveAliasRequestCallback continues the chain once
 * the response arrives.
 */
package com.elrifen.jni.binding2;

import android.text.TextUtils;
import android.view.View;

import com.elrifen.jni.cloudapi.ApiClient;
import com.elrifen.jni.helpers.ApiHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class AliasNameSaveClickListener implements View.OnClickListener {

    public final AliasNameFragment owner;

    public AliasNameSaveClickListener(AliasNameFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Disabling the button blocks a second submit while the request is in flight. Nothing in
        // this chain re-enables it.
        owner.finishButton.setEnabled(false);
        owner.waitingDialog.showDialog();
        ApiClient client = ApiHolder.apiClient;
        String deviceId = owner.ui.getGatewayId();
        String aliasName = owner.aliasInput.getEditableText().toString();
        // An empty or null alias falls back to the gateway id. For example, clearing the field and
        // tapping finish sends the id as aliasName.
        if (TextUtils.isEmpty(aliasName)) {
            aliasName = owner.ui.getGatewayId();
        }
        SaveAliasRequestCallback callback = new SaveAliasRequestCallback(owner);
        JSONObject object = new JSONObject();
        try {
            object.put("deviceId", deviceId);
            object.put("aliasName", aliasName);
        } catch (JSONException e) {
        }
        client.postAsync("/v1/alias-name", object, callback);
    }
}
