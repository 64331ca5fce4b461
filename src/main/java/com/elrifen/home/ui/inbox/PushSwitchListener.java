/*
 * Sends a change to the push-notification switch to the server, and shows the new state only once
 * the server accepts it. When the switch differs from the stored flag, the listener puts the
 * switch back, shows the loading view and sends pushEnable as 1 or 0 to /v1/push-config. On
 * success it stores the flag in the signed-in account info and sets the switch to the new value.
 * On failure it hides the loading view and shows the failure message in a snackbar.
 */
package com.elrifen.home.ui.inbox;

import android.widget.CompoundButton;

import com.elrifen.home.widget.SwitchTallLabelView;
import com.elrifen.jni.account.AccountManager;
import com.elrifen.jni.cloudapi.ApiClient;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.SnackbarUtils;
import com.elrifen.library.model.SigninAccountInfo;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final InboxSettingActivity activity;

    public PushSwitchListener(InboxSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        // The rollback below calls setChecked with the stored value, which re-enters this method;
        // this check makes that call do nothing.
        if (isChecked != AccountManager.getInstance().isPushEnabled()) {
            // keep the previous state until the server has accepted the change
            SwitchTallLabelView switchTallLabelView = this.activity.pushSwitch;
            // revert is always !isChecked. For example, turning push on gives isChecked true, so
            // revert is false and the switch shows off until the server replies.
            boolean revert = true;
            if (isChecked) {
                revert = false;
            }
            switchTallLabelView.setChecked(revert);
            this.activity.loading.show();
            ApiClient apiClient = ApiHolder.apiClient;
            ResponseHandler<JsonObject> handler = new ResponseHandler<JsonObject>() {
                @Override
                public void onSucc(final JsonObject json) {
                    SigninAccountInfo info = AccountManager.getInstance().getSigninAccountInfo();
                    // With no signed-in account info, the local copy is left as it was, but the
                    // switch still moves to the new state.
                    if (info != null) {
                        info.setPushEnable(isChecked ? "true" : "false");
                        AccountManager.getAccountDao().update(info);
                    }
                    // The switch is set only after the account record has been updated.
                    activity.pushSwitch.setChecked(isChecked);
                    activity.loading.hide();
                }

                @Override
                public void onFail(HttpFailure failure) {
                    activity.loading.hide();
                    SnackbarUtils.showMessage(activity.contentView, failure.message, Snackbar.LENGTH_SHORT);
                }
            };
            JSONObject body = new JSONObject();
            try {
                // The body is {"pushEnable":1} when enabling and {"pushEnable":0} when disabling.
                body.put("pushEnable", isChecked ? 1 : 0);
            } catch (JSONException e) {
            }
            apiClient.request("/v1/push-config", body, handler);
        }
    }
}
