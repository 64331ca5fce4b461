package com.elrifen.jni.bluetooth;

import com.elrifen.home.model.AlfredError;

// Callback kept by GattTransceiver for the current connection
public interface ConnectCallback {
    void onConnFail(AlfredError err);

    void onDisconnected();
}
