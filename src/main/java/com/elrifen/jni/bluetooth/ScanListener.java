/*
 * Receives BLE scan results, start and stop notices, and failure codes from BleScanner2.
 */
package com.elrifen.jni.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface ScanListener {

    void onScan(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onStopScan();

    void onStartScan();

    void onScanFail(int errorCode);

}
