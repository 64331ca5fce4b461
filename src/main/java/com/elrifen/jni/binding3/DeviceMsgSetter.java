/*
 * Handles a failed base-info request for one device. If the device's MAC (kind 0) or device ID
 * (any other kind) is among the values that were sent, the HTTP result's message is copied onto
 * the device. Every device is returned, matched or not, so MacBaseInfoFunction and
 * DeviceBaseInfoFunction can map the full scanned list after a failure.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.model.BleDevice;

import java.util.List;

import java9.util.function.Function;

import com.elrifen.jni.callback3.HttpResult;
import com.elrifen.jni.function.FunctionDefaults;

public final class DeviceMsgSetter implements Function {
    // 0: matches by MAC, otherwise: matches by device ID
    public final int kind;
    /**
     * The exact strings that were posted. contains uses equals, so each device costs a linear scan
     * of this list.
     */
    public final List requested;
    /**
     * Only its message is read here.
     */
    public final HttpResult result;

    public DeviceMsgSetter(List list, HttpResult httpResult, int kind) {
        this.kind = kind;
        this.requested = list;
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
        List requested = this.requested;
        switch (kind) {
            case 0:
                {
                    BleDevice device = (BleDevice) obj;
                    int i = BindingScanFragment.initialCode;
                    // Devices left out of the request, such as ones already resolved, keep
                    // whatever message they had.
                    if (requested.contains(device.getMac())) {
                        device.setMsg(result.message);
                    }
                    return device;
                }
            default:
                {
                    BleDevice device = (BleDevice) obj;
                    int i = BindingScanFragment.initialCode;
                    // Same check keyed on the device ID.
                    if (requested.contains(device.getDeviceID())) {
                        device.setMsg(result.message);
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
