package com.elrifen.jni.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Receives BleScanner2 results. rssi is in dBm, and scanRecord may be null.
 */
public interface ScanListener {

    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onScanStopped();

    void onScanStarted();

    void onScanFailed(int errorCode);

}
