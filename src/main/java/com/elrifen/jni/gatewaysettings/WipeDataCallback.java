/*
 * Last link in gateway removal, run after the gateway server accepts the remove request. On
 * success it asks the device-info service to wipe the gateway's data and drops the gateway from
 * the device manager. It then posts events announcing the change and asking for a device refresh,
 * hides loading, and finishes every activity except MainActivity. On failure it hides loading and
 * shows the message.
 */
package com.elrifen.jni.gatewaysettings;

import com.elrifen.home.model.RequestJsonArray;
import com.elrifen.home.model.RequestJsonObject;
import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.data.DeviceManagerFacade;
import org.greenrobot.eventbus.EventBus;
import com.elrifen.jni.event.DevicesChangedEvent;
import com.elrifen.jni.event.RefreshDevicesEvent;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.SnackbarUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public final class WipeDataCallback extends ResponseHandler<JsonObject> {
    public final RemoveGatewayCallback removeCallback;

    public WipeDataCallback(RemoveGatewayCallback removeCallback) {
        super();
        this.removeCallback = removeCallback;
    }

    @Override
    public void onSucc(JsonObject data) {
        // Reaches the activity through the remove callback that created this one.
        String deviceID = removeCallback.activity.gateway.getDeviceID();
        ArrayList list = new ArrayList<>();
        list.add(deviceID);
        // Fire-and-forget: no callback for the wipe request
        ApiHolder.deviceInfoApi.post("/v1/wipe-data", new RequestJsonObject().add("dids", new RequestJsonArray(list)), null);

        // Local removal goes ahead without the wipe request's answer.
        DeviceManagerFacade.getInstance().removeGateway(removeCallback.activity.gateway.getDeviceID());
        EventBus.getDefault().post(new DevicesChangedEvent(true));
        EventBus.getDefault().post(new RefreshDevicesEvent());
        removeCallback.activity.loading.dismiss();
        // Done last, because it closes the settings screens, including the one whose loading
        // indicator was just dismissed.
        SessionApplication.finishActivitiesExcept(MainActivity.class);
    }

    @Override
    public void onFail(HttpFailure failure) {
        removeCallback.activity.loading.dismiss();
        SnackbarUtils.showMessage(removeCallback.activity.contentView, failure.message, -1);
    }
}
