/*
 * Maps one stream element according to kind. Kind 0 waits on a CompletableFuture and casts its
 * value to BleDevice. Kinds 1 and 2 pull a device's MAC or device ID. Any other kind returns the
 * element unchanged. MacBaseInfoFunction uses kinds 0 and 1, and DeviceBaseInfoFunction uses kind
 * 2.
 */
package com.elrifen.jni.binding3;

import com.elrifen.home.model.BleDevice;

import java9.util.concurrent.CompletableFuture;
import java9.util.function.Function;

import com.elrifen.jni.function.FunctionDefaults;

public final class DeviceFieldMapper implements Function {
    // 0: joined device, 1: MAC, 2: device ID, otherwise: identity
    public final int kind;

    public DeviceFieldMapper(int kind) {
        this.kind = kind;
    }

    @Override // java9.util.function.Function
    public final Function andThen(Function function) {
        switch (kind) {
            case 0:
                return FunctionDefaults.andThen(this, function);
            case 1:
                return FunctionDefaults.andThen(this, function);
            case 2:
                return FunctionDefaults.andThen(this, function);
            default:
                return FunctionDefaults.andThen(this, function);
        }
    }

    @Override // java9.util.function.Function
    public final Object apply(Object obj) {
        switch (kind) {
            case 0:
                // join blocks the calling thread until the future completes. If the future failed,
                // join rethrows the failure as a CompletionException, which stops the whole
                // stream.
                return (BleDevice) ((CompletableFuture) obj).join();
            case 1:
                // The MAC may be null or empty; callers filter with DeviceEmptyFilter first so
                // such values never reach a request.
                return ((BleDevice) obj).getMac();
            case 2:
                return ((BleDevice) obj).getDeviceID();
            default:
                // Falls through to identity for any kind above 2.
                return FunctionDefaults.identity(obj);
        }
    }

    @Override // java9.util.function.Function
    public final Function compose(Function function) {
        switch (kind) {
            case 0:
                return FunctionDefaults.compose(this, function);
            case 1:
                return FunctionDefaults.compose(this, function);
            case 2:
                return FunctionDefaults.compose(this, function);
            default:
                return FunctionDefaults.compose(this, function);
        }
    }
}
