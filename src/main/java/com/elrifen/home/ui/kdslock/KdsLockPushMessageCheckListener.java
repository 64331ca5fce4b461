/*
 * Sends a change of the push switch to the server. The stored lock setting and the switch move to
 * the new value only after the server accepts it.
 */
package com.elrifen.home.ui.kdslock;

import android.widget.CompoundButton;

import com.elrifen.home.model.ExtKdsLock;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.SnackbarUtils;
import com.google.gson.JsonObject;

import java.util.HashMap;

public final class KdsLockPushMessageCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final KdsLockPushMessageActivity activity;

    public KdsLockPushMessageCheckListener(KdsLockPushMessageActivity a) {
        activity = a;
    }

    @Override
    public final void onCheckedChanged(CompoundButton v, boolean isChecked) {
        ExtKdsLock ext = activity.lock.getExt();

        // Changes that already match the stored value are ignored. The setChecked calls below
        // re-enter this listener with exactly the stored value, so they stop here.
        if (isChecked == ext.isPushEnable()) {
            return;
        }

        // Back to previous status
        activity.pushSwitch.setChecked(!isChecked);

        HashMap<String, Object> kv = new HashMap<String, Object>();
        // The server receives the setting as 1 or 0.
        kv.put("pushenable", isChecked ? 1 : 0);

        activity.loading.show();
        ApiHolder.deviceShareApi.postInfo(activity.lockId, kv, new ResponseHandler<JsonObject>() {
            @Override
            public final void onSucc(JsonObject result) {
                // The stored value is updated before the switch, so the listener call triggered by
                // setChecked hits the early return instead of posting again.
                activity.lock.getExt().setPushEnable(isChecked);
                activity.pushSwitch.setChecked(isChecked);
                activity.loading.dismiss();
            }

            @Override
            public final void onFail(HttpFailure t) {
                activity.loading.dismiss();
                SnackbarUtils.showMessage(activity.contentView, t.message, -1);
            }
        });
    }
}
