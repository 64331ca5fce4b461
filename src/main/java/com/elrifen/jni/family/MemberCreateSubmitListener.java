/*
 * Click listener for the create screen's submit button. It shows the loading dialog and posts the
 * trimmed name to the person create endpoint, leaving the reply to MemberCreateCallback.
 */
package com.elrifen.jni.family;

import android.view.View;

import com.elrifen.home.ui.family.MemberCreateActivity;
import com.elrifen.jni.cloudapi.ApiClient;
import com.elrifen.jni.helpers.ApiHolder;

import org.json.JSONException;
import org.json.JSONObject;

public final class MemberCreateSubmitListener implements View.OnClickListener {
    public final MemberCreateActivity activity;

    public MemberCreateSubmitListener(MemberCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The dialog is shown before the request, and MemberCreateCallback dismisses it on both
        // success and failure.
        this.activity.loading.show();
        ApiClient api = ApiHolder.personApi;
        String name = this.activity.nameInput.getEditableText().toString().trim();
        MemberCreateCallback callback = new MemberCreateCallback(this.activity);
        JSONObject body = new JSONObject();
        try {
            body.put("name", name);
            body.put("picindex", 0);
        } catch (JSONException e) {
        }
        api.postAsync("/v1/person/create", body, callback);
    }
}
