/*
 * Second link of the bind request chain. When the first server call succeeds with a KdsLockBean,
 * it posts the bean's device id, MAC and the door-lock type to the bind endpoint. The reply goes
 * to a SyncLockStateCallback, which holds this callback so it can reach the PairingTask through
 * owner. Any HTTP failure is reported through PairingTask.postError with the failure message.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.model.DeviceType;
import com.elrifen.home.model.KdsLockBean;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.cloudapi.ApiClient;
import com.elrifen.jni.helpers.ApiHolder;

import org.json.JSONException;
import org.json.JSONObject;

public final class BindRequestCallback2 extends ResponseHandler<KdsLockBean> {
    public final PairingTask owner;

    public BindRequestCallback2(PairingTask owner) {
        this.owner = owner;
    }

    @Override
    public void onSucc(KdsLockBean user) {
        KdsLockBean bean = (KdsLockBean) user;
        ApiClient client = ApiHolder.ApiClient;
        String deviceId = bean.getDeviceID();
        String mac = bean.getMac();
        DeviceType type = DeviceType.DOOR_LOCK;
        // The handler gets this callback rather than the PairingTask, and reaches the task through
        // the owner field.
        SyncLockStateCallback handler = new SyncLockStateCallback(this, bean);
        JSONObject object = new JSONObject();
        try {
            object.put("deviceId", deviceId);
            object.put("mac", mac);
            object.put("deviceType", type.toValue());
        } catch (JSONException e) {
            // ignored, the request is sent with what was filled in
        }
        client.postAsync("/v1/bind", object, handler);
    }

    @Override
    public void onFail(HttpFailure user) {
        HttpFailure failure = (HttpFailure) user;
        PairingTask.postError(owner, failure.message);
    }
}
