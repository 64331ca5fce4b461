/*
 * Supplies a BleDevice marked with its pairing status from the server. With the default kind,
 * owner must be a BindingScanFragment, used as a ChunkedLogger, and device must be a BleDevice. It
 * logs the query, posts deviceId and mac to /v1/bind-status and stores the returned status on the
 * device. It also sets a message when the request fails or the device cannot be paired. Kind 0
 * sends no request and yields null.
 */
package com.elrifen.jni.cloudapi;

import com.elrifen.home.R;
import com.elrifen.home.model.AccountType;
import com.elrifen.home.model.BindStatusBean;
import com.elrifen.home.model.BleDevice;
import com.elrifen.home.model.RequestJsonObject;
import com.elrifen.jni.async.ChunkedLogger;
import com.elrifen.jni.binding3.BindingScanFragment;
import com.elrifen.jni.callback3.HttpResult;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.AppUtils;

import java9.util.function.Supplier;

/**
 * Checks with the server whether a scanned device can still be paired.
 */
public final class BindStatusSupplier implements Supplier {
    final public int kind;
    final public Object owner;
    final public Comparable device;


    public BindStatusSupplier(Object owner, Comparable device, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.device = device;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0: {
                // Kind 0 still casts owner to AuthClient, so any other owner type throws here
                // before null is returned.
                AuthClient authClient = (AuthClient) owner;
                AccountType email = AccountType.email;
                return null;
            }
            default: {
                ChunkedLogger mLogger = (BindingScanFragment) owner;
                BleDevice bleDevice = (BleDevice) device;

                // The device is logged before the request so the log shows the query even if the
                // call fails.
                mLogger.logFormatChunks("We will check bind status of {deviceID: %s, MAC: %s} ...", bleDevice.getDeviceID(), bleDevice.getMac());
                HttpResult result = ApiHolder.apiClient.postForResult("/v1/bind-status",
                        new RequestJsonObject().add("deviceId", bleDevice.getDeviceID()).add("mac", bleDevice.getMac()),
                        BindStatusBean.class);
                String msg;
                // On failure the server's message becomes the device message, and the device
                // status is left as it was.
                if (!result.success) {
                    msg = result.message;
                } else {
                    BindStatusBean statusBean = (BindStatusBean) result.data;
                    int ret = statusBean.getStatus();
                    String mac = statusBean.getMac();
                    String deviceID = statusBean.getDeviceID();
                    mLogger.logFormatChunks("Check result: {deviceID: %s, MAC: %s} is %spairable", deviceID, mac, statusBean.isPairable() ? "" : "not ");
                    // Status is copied from the response whether or not the device is pairable.
                    bleDevice.setStatus(ret);
                    if (!statusBean.isPairable()) {
                        msg = AppUtils.getString(R.string.binding_lock_scanning_binded_tips);
                    } else {
                        // A pairable device returns without setMsg, so it keeps whatever message
                        // it already had.
                        return bleDevice;
                    }
                }
                bleDevice.setMsg(msg);
                return bleDevice;
            }
        }
    }
}
