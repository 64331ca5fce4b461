/*
 * Sends the invitation request for the current lock and member. The lock name, member name, level,
 * schedule and auto-unlock flag are gathered into one map and sent with the device and person ids
 * as a JSON body to /v1/dev/share. The reply goes to an InvitationShareCallback, which dismisses
 * the loading view that this click shows.
 */
package com.elrifen.jni.sharedkeys;

import android.view.View;

import com.elrifen.home.model.SharedKey;
import com.elrifen.home.ui.sharedkey.InvitationCreateActivity;
import com.elrifen.jni.cloudapi.ApiClient;
import com.elrifen.jni.helpers.ApiHolder;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class InvitationShareClickListener implements View.OnClickListener {

    public final InvitationCreateActivity activity;

    public InvitationShareClickListener(InvitationCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // putAll below adds to this map, so convertAlias must return a modifiable map.
        Map<String, Object> params = SharedKey.convertAlias(activity.kdsLock.getExt().getName());
        params.putAll(SharedKey.convertPname(activity.member.getName()));
        params.putAll(SharedKey.convertLevel(activity.level));
        params.putAll(SharedKey.convertSchedule(activity.schedule));
        params.putAll(SharedKey.convertAutoUnlockEnable(activity.kdsLock.isAutoUnlockEnable()));
        activity.loading.show();
        ApiClient api = ApiHolder.deviceShareApi;
        String did = activity.kdsLock.getDid();
        String deviceId = activity.kdsLock.getDeviceID();
        String personId = activity.member.getId();
        InvitationShareCallback callback = new InvitationShareCallback(activity);
        JSONObject body = new JSONObject();
        try {
            body.put("did", did);
            body.put("deviceid", deviceId);
            body.put("personid", personId);
            // Entries from params go in after the ids, so a param with the same key would replace
            // one of them.
            for (String key : params.keySet()) {
                body.put(key, params.get(key));
            }
        } catch (JSONException e) {
            // the request is sent with the fields added so far
        }
        api.postAsync("/v1/dev/share", body, callback);
    }
}
