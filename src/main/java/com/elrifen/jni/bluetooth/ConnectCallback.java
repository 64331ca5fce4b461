package com.elrifen.jni.bluetooth;

// Callback kept by GattTransceiver for the current connection
public interface ConnectCallback {
}
