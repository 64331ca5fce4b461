/*
 * Reloads the shared key list on a swipe to refresh. The lock's did is posted as a JSON body to
 * /v1/dev/sharekeyperson on deviceShareApi, and a SharedKeysListCallback applies the reply and
 * stops the spinner.
 */
package com.elrifen.jni.sharedkeys;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrifen.home.ui.sharedkey.SharedKeysActivity;
import com.elrifen.jni.cloudapi.ApiClient;
import com.elrifen.jni.helpers.ApiHolder;

import org.json.JSONException;
import org.json.JSONObject;

public final class SharedKeysRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final SharedKeysActivity activity;

    public SharedKeysRefreshListener(SharedKeysActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        ApiClient api = ApiHolder.deviceShareApi;
        String did = activity.lock.getDid();
        SharedKeysListCallback callback = new SharedKeysListCallback(activity);
        JSONObject body = new JSONObject();
        try {
            body.put("did", did);
        } catch (JSONException e) {
            // the request is sent without the device id
        }
        // Each refresh sends a new request with a new callback bound to the same activity.
        api.post("/v1/dev/sharekeyperson", body, callback);
    }
}
