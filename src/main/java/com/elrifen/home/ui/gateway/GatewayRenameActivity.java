package com.elrifen.home.ui.gateway;

import com.elrifen.home.R;
import com.elrifen.home.model.Gateway;
import com.elrifen.jni.async.RenameActivity;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.event.DevicesChangedEvent;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renames the gateway given under "GatewayID": the alias goes to the gateway server first, then to
 * the account's device alias, as when the gateway was added.
 */
public class GatewayRenameActivity extends RenameActivity {
    public Gateway gateway;

    @Override
    public final void onPreSetup() {
        gateway = DeviceManagerFacade.getInstance().getGateway(getIntent().getStringExtra("GatewayID"));
        if (gateway == null) throw new IllegalArgumentException("Missing input argument GatewayID!");
    }

    @Override
    public final String getHintText() {
        return AppUtils.getString(R.string.gateway_rename_hint);
    }

    @Override
    public final String getInitialName() {
        return gateway.getAlias();
    }

    @Override
    public final void onConfirm() {
        if (getNameText().equals(gateway.getAlias())) {
            finish();
            return;
        }
        loading.show();
        JSONObject body = new JSONObject();
        try {
            body.put("deviceId", gateway.getDeviceID());
            body.put("aliasName", getNameText());
        } catch (JSONException ignored) {
        }
        ApiHolder.apiClient.post("/v1/alias-name", body, new ResponseHandler<JsonObject>() {
            @Override
            public void onSucc(JsonObject data) {
                ApiHolder.accountApi.changeAliasName(gateway.getDeviceID(), getNameText(), new ResponseHandler<JsonObject>() {
                    @Override
                    public void onSucc(JsonObject result) {
                        // The new alias reaches the cached gateway with the device list refresh.
                        EventBus.getDefault().post(new DevicesChangedEvent(true));
                        loading.dismiss();
                        finish();
                    }

                    @Override
                    public void onFail(HttpFailure failure) {
                        showFailure(failure);
                    }
                });
            }

            @Override
            public void onFail(HttpFailure failure) {
                showFailure(failure);
            }
        });
    }

    public final void showFailure(HttpFailure failure) {
        loading.dismiss();
        SnackbarUtils.showMessage(contentView, failure.message, -1);
    }
}
