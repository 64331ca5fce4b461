/*
 * Implements two steps of the scan-binding pipeline, and kind picks which one runs. Kind 0 wraps
 * one scanned BLE device in a CompletableFuture that runs BindStatusSupplier on the default async
 * executor. Any other kind takes the whole device list and collects the device IDs of devices that
 * still lack base info. It posts those IDs in one request to "/v3/dev/baseinfo". It then maps
 * every device through DeviceMsgSetter if the request failed, or through DeviceBaseInfoMatcher if
 * it succeeded. Both kinds log through the fragment they hold.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.model.BleDevice;
import com.elrifen.home.model.FetchBaseInfoResult;
import com.elrifen.home.model.RequestJsonArray;
import com.elrifen.home.model.RequestJsonObject;

import java.util.List;

import java9.util.concurrent.CompletableFuture;
import java9.util.function.Function;
import java9.util.stream.Collectors;
import java9.util.stream.Stream;
import java9.util.stream.StreamSupport;

import com.elrifen.jni.callback3.HttpResult;
import com.elrifen.jni.cloudapi.BindStatusSupplier;
import com.elrifen.jni.function.FunctionDefaults;
import com.elrifen.jni.helpers.ApiHolder;

public final class DeviceBaseInfoFunction implements Function {
    // 0: resolves a device asynchronously, otherwise: fetches base info by device ID
    public final int kind;
    /**
     * Kind 0 passes the fragment to BindStatusSupplier; the other kind logs through it and hands
     * it to DeviceBaseInfoMatcher.
     */
    public final BindingScanFragment fragment;

    public DeviceBaseInfoFunction(BindingScanFragment bindingScanFragment, int kind) {
        this.kind = kind;
        this.fragment = bindingScanFragment;
    }

    @Override // java9.util.function.Function
    public final Function andThen(Function function) {
        // Both branches compose the same way, so kind has no effect on chaining.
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
        BindingScanFragment bindingScanFragment = this.fragment;
        switch (kind) {
            case 0:
                {
                    BleDevice device = (BleDevice) obj;
                    int i = BindingScanFragment.initialCode;
                    // The future is returned without being joined; DeviceFieldMapper kind 0 is the
                    // shown step that waits on such futures.
                    return CompletableFuture.supplyAsync(new BindStatusSupplier(bindingScanFragment, device, 1));
                }
            default:
                {
                    List list = (List) obj;
                    int i = BindingScanFragment.initialCode;
                    // Keeps only devices with no base info and a non-empty device ID
                    // (DeviceEmptyFilter kind 1), then reduces them to ID strings. For example,
                    // three devices where one is already resolved and one has an empty ID give a
                    // one-element list.
                    List list2 = (List) StreamSupport.stream(list).filter(new DeviceEmptyFilter(1)).map(new DeviceFieldMapper(2)).collect(Collectors.toList());
                    // With nothing to ask for, no request is sent and the input list is returned
                    // as it came.
                    if (list2.size() == 0) {
                        bindingScanFragment.logChunkList("No bleDevice need to check with DeviceID!");
                    } else {
                        bindingScanFragment.logFormatChunks("We will fetch the baseinfo of %s", list2.toString());
                        // One batched POST carries every collected ID. The result's success flag
                        // then decides how the whole original list is mapped, including devices
                        // that were not in the request.
                        HttpResult postForResult = ApiHolder.apiClient.postForResult("/v3/dev/baseinfo", new RequestJsonObject().add("deviceids", new RequestJsonArray(list2)), FetchBaseInfoResult.class);
                        Stream stream = StreamSupport.stream(list);
                        // Builds a new list from the same device objects; both mappers change a
                        // device in place and return it.
                        list = (List) (!postForResult.success ? stream.map(new DeviceMsgSetter(list2, postForResult, 1)) : stream.map(new DeviceBaseInfoMatcher(bindingScanFragment, postForResult, 1))).collect(Collectors.toList());
                    }
                    return list;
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
