/*
 * Implements two steps of the scan-binding pipeline, and kind picks which one runs. Kind 0 ignores
 * its Void input and joins every CompletableFuture in the captured list into a list of BleDevice,
 * which fits a continuation of a future that yields no value. Any other kind mirrors
 * DeviceBaseInfoFunction but keys on MAC. It collects the MACs of unresolved devices and posts
 * them under "macs" to "/v3/dev/baseinfo". It then maps every device through DeviceMsgSetter or
 * DeviceBaseInfoMatcher, both with kind 0.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.model.FetchBaseInfoResult;
import com.elrifen.home.model.RequestJsonArray;
import com.elrifen.home.model.RequestJsonObject;

import java.util.List;

import java9.util.function.Function;
import java9.util.stream.Collectors;
import java9.util.stream.Stream;
import java9.util.stream.StreamSupport;

import com.elrifen.jni.callback3.HttpResult;
import com.elrifen.jni.function.FunctionDefaults;
import com.elrifen.jni.helpers.ApiHolder;

public final class MacBaseInfoFunction implements Function {
    // 0: joins the futures of a captured list, otherwise: fetches base info by MAC
    public final int kind;
    /**
     * Its type depends on kind: a List of futures for kind 0, the BindingScanFragment for any
     * other kind. A mismatch fails with ClassCastException in apply.
     */
    public final Object target;

    public MacBaseInfoFunction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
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
        Object target = this.target;
        switch (kind) {
            case 0:
                {
                    List list = (List) target;
                    Void unused = (Void) obj;
                    int i = BindingScanFragment.initialCode;
                    // Joining blocks on any future that has not completed yet, and a failed future
                    // stops the mapping.
                    return (List) StreamSupport.stream(list).map(new DeviceFieldMapper(0)).collect(Collectors.toList());
                }
            default:
                {
                    BindingScanFragment bindingScanFragment = (BindingScanFragment) target;
                    List list = (List) obj;
                    int i = BindingScanFragment.initialCode;
                    // Keeps devices with no bean and a non-empty MAC, then reduces them to MAC
                    // strings. For example, four devices where two are resolved give a list of two
                    // MACs.
                    List list2 = (List) StreamSupport.stream(list).filter(new DeviceEmptyFilter(0)).map(new DeviceFieldMapper(1)).collect(Collectors.toList());
                    // An empty list means no request is sent, and the input list is returned
                    // unchanged.
                    if (list2.size() == 0) {
                        bindingScanFragment.logChunkList("No bleDevice need to check with MAC!");
                    } else {
                        bindingScanFragment.logFormatChunks("We will fetch the baseinfo of %s", list2.toString());
                        // Same endpoint as the device-ID path, but the values are sent under the
                        // "macs" key.
                        HttpResult postForResult = ApiHolder.apiClient.postForResult("/v3/dev/baseinfo", new RequestJsonObject().add("macs", new RequestJsonArray(list2)), FetchBaseInfoResult.class);
                        Stream stream = StreamSupport.stream(list);
                        // On failure only the requested devices get the server message; on success
                        // every device with a MAC is matched against the response.
                        list = (List) (!postForResult.success ? stream.map(new DeviceMsgSetter(list2, postForResult, 0)) : stream.map(new DeviceBaseInfoMatcher(bindingScanFragment, postForResult, 0))).collect(Collectors.toList());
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
