/*
 * Click listener that sends the delete request for the member being edited, posting its id as
 * personid to the person delete endpoint after showing the loading dialog. DeleteMemberCallback
 * closes the dialog and handles the outcome.
 */
package com.elrifen.jni.family;

import android.view.View;

import com.elrifen.home.ui.family.MemberProfileEditActivity;
import com.elrifen.jni.cloudapi.ApiClient;
import com.elrifen.jni.helpers.ApiHolder;

import org.json.JSONException;
import org.json.JSONObject;

public final class MemberProfileDeleteListener implements View.OnClickListener {
    public final MemberProfileEditActivity activity;

    public MemberProfileDeleteListener(MemberProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.loading.show();
        ApiClient api = ApiHolder.personApi;
        // The id is read at click time from the activity's current member.
        String id = this.activity.member.getId();
        DeleteMemberCallback callback = new DeleteMemberCallback(this.activity);
        JSONObject body = new JSONObject();
        try {
            body.put("personid", id);
        } catch (JSONException e) {
        }
        api.postAsync("/v1/person/delete", body, callback);
    }
}
