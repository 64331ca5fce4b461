/*
 * Applies a base-info response to one BLE device, matching by MAC for kind 0 and by device ID for
 * any other kind. It streams the response data as a collection and takes the first entry accepted
 * by BleDeviceMatcher or DeviceKdsFilter. That entry is stored on the device as its KdsLockBean. A
 * device that still has no bean afterwards is logged as missing and given a "scanning unknown"
 * message. A device whose matching key is empty is returned untouched, which lets callers map a
 * whole list through this class.
 */
package com.elrifen.jni.binding3;

import android.text.TextUtils;

import com.elrifen.home.model.BleDevice;
import com.elrifen.home.model.KdsLockBean;

import java.util.Collection;

import java9.util.Optional;
import java9.util.function.Function;
import java9.util.stream.StreamSupport;

import com.elrifen.jni.async.BleDeviceMatcher;
import com.elrifen.jni.async.ChunkedLogger;
import com.elrifen.jni.callback3.HttpResult;
import com.elrifen.jni.function.FunctionDefaults;
import com.elrifen.jni.inputcontent.DeviceKdsFilter;
import com.elrifen.jni.util.AppUtils;

public final class DeviceBaseInfoMatcher implements Function {
    // 0: matches by MAC, otherwise: matches by device ID
    public final int kind;
    /**
     * Used only for logging, through its ChunkedLogger side.
     */
    public final BindingScanFragment fragment;
    /**
     * Must be a successful result whose data is a collection of KdsLockBean entries, because apply
     * casts it that way.
     */
    public final HttpResult result;

    public DeviceBaseInfoMatcher(BindingScanFragment bindingScanFragment, HttpResult httpResult, int kind) {
        this.kind = kind;
        this.fragment = bindingScanFragment;
        this.result = httpResult;
    }

    @Override // java9.util.function.Function
    public final Function andThen(Function function) {
        switch (kind) {
            case 0:
                return FunctionDefaults.andThen(this, function);
            default:
                return FunctionDefaults.andThen(this, function);
        }
    }

    @Override // java9.util.function.Function
    public final Object apply(Object obj) {
        int kind = this.kind;
        HttpResult result = this.result;
        ChunkedLogger logger = this.fragment;
        switch (kind) {
            case 0:
                {
                    BleDevice device = (BleDevice) obj;
                    int i = BindingScanFragment.initialCode;
                    if (!TextUtils.isEmpty(device.getMac())) {
                        // If several entries fit, the first one in the response order wins.
                        Optional optional = StreamSupport.stream((Collection) result.data)
                                .filter(new BleDeviceMatcher(device, 5)).findFirst();
                        if (optional.isPresent()) {
                            logger.logFormatChunks("We got baseinfo of {deviceID: %s, MAC: %s}", device.getDeviceID(), device.getMac());
                            device.setDevice((KdsLockBean) optional.get());
                        }
                        // This runs after the assignment, not as an else. A device that already
                        // carried a bean is therefore not flagged, even when this response lacks
                        // an entry for it.
                        if (device.getDevice() == null) {
                            logger.logFormatChunkList("We missing baseinfo of {deviceID: %s, MAC: %s}!!", device.getDeviceID(),
                                    device.getMac());
                            // The message comes from a string resource, so it follows the app's
                            // locale.
                            device.setMsg(AppUtils.getString(com.elrifen.home.R.string.binding_lock_scanning_unknown));
                        }
                    }
                    return device;
                }
            default:
                {
                    BleDevice device = (BleDevice) obj;
                    int i = BindingScanFragment.initialCode;
                    // Same steps as the MAC branch, keyed on the device ID instead.
                    if (!TextUtils.isEmpty(device.getDeviceID())) {
                        Optional optional = StreamSupport.stream((Collection) result.data)
                                .filter(new DeviceKdsFilter(device, 5)).findFirst();
                        if (optional.isPresent()) {
                            logger.logFormatChunks("We got baseinfo of {deviceID: %s, MAC: %s}", device.getDeviceID(), device.getMac());
                            device.setDevice((KdsLockBean) optional.get());
                        }
                        // A device already holding a bean from earlier is again not flagged here.
                        if (device.getDevice() == null) {
                            logger.logFormatChunkList("We missing baseinfo of {deviceID: %s, MAC: %s}!!", device.getDeviceID(),
                                    device.getMac());
                            device.setMsg(AppUtils.getString(com.elrifen.home.R.string.binding_lock_scanning_unknown));
                        }
                    }
                    return device;
                }
        }
    }

    @Override // java9.util.function.Function
    public final Function compose(Function function) {
        switch (kind) {
            case 0:
                return FunctionDefaults.compose(this, function);
            default:
                return FunctionDefaults.compose(this, function);
        }
    }
}
