/*
 * Runs one BLE scan at a time through the adapter's BluetoothLeScanner and passes its events to a
 * ScanListener. startScan sets the scanning flag, stores the listener in callback and starts the
 * scanner with the shared scanCallback, whose results and failures go to whatever callback holds
 * at that moment. stopScan clears the flag, replaces callback with its own argument, stops the
 * same scanCallback and reports onStopScan. A failure reported by the system also clears the flag,
 * so the next start can proceed.
 */
package com.elrifen.jni.bluetooth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.jni.async.SessionApplication;

import java.util.List;

public final class BleScanner2 extends BaseTaskObject {

    /**
     * Singleton built by getInstance with double-checked locking; volatile makes the finished
     * object visible to other threads.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile BleScanner2 instance;

    public static BleScanner2 getInstance() {
        if (null == instance) {
            synchronized (BleScanner2.class) {
                if (null == instance) {
                    instance = new BleScanner2();
                }
            }
        }
        return instance;
    }

    /**
     * True from startScan until stopScan or onScanFailed; while true, a second startScan is
     * refused.
     */
    public boolean             scanning;
    /**
     * Receives all scan events and is replaced on each startScan and stopScan call.
     */
    public ScanListener        callback;
    /**
     * Fetched on each startScan and reused by stopScan to stop that scan.
     */
    public BluetoothLeScanner  scanner;

    final class ScanCallbackImpl extends ScanCallback {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public final void onScanFailed(int errorCode) {
            // Clearing the flag lets the next startScan run instead of being refused as already
            // working.
            scanning = false;
            if (null != callback) {
                callback.onScanFail(errorCode);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public final void onScanResult(int callbackType, ScanResult result) {
            // The raw advertisement bytes, left null when the result has no scan record, so
            // listeners must accept null.
            byte[] scanRecord = null;
            if (null != result.getScanRecord()) {
                scanRecord = result.getScanRecord().getBytes();
            }
            if (null != callback) {
                callback.onScan(result.getDevice(), result.getRssi(), scanRecord);
            }
        }
    }

    /**
     * One callback object for the life of the singleton; the system identifies a scan by its
     * callback, so stopScan must pass the same object that startScan used.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final ScanCallbackImpl scanCallback = new ScanCallbackImpl();

    public BleScanner2() {
        new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (null != callback) {
                    callback.onScan(device, rssi, scanRecord);
                }
            }
        };
    }

    /**
     * Returns false when a scan is running or there is no adapter, otherwise true after starting.
     * onStartScan runs on the caller's thread before the return, and listener must not be null
     * because it is called without a check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final boolean startScan(List<ScanFilter> filters, ScanSettings settings, ScanListener listener) {
        if (scanning) {
            trace("BLE scan is working");
            return false;
        }

        BluetoothAdapter bluetoothAdapter = SessionApplication.instance.bluetoothAdapter;
        if (null == bluetoothAdapter) {
            return false;
        }

        scanning = true;
        callback = listener;
        scanner = bluetoothAdapter.getBluetoothLeScanner();
        scanner.startScan(filters, settings, scanCallback);

        callback.onStartScan();

        return true;
    }

    /**
     * Returns true at once when no scan is running, and in that case the given listener gets no
     * onStopScan. listener must not be null when a scan is running.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final boolean stopScan(ScanListener listener) {
        if (!scanning) {
            verbose("BLE scan was already stopped");
            return true;
        }

        BluetoothAdapter bluetoothAdapter = SessionApplication.instance.bluetoothAdapter;
        if (null == bluetoothAdapter) {
            return false;
        }

        scanning = false;

        // From here on, onStopScan and any scan result still being delivered go to this listener
        // rather than the one that started the scan.
        callback = listener;
        scanner.stopScan(scanCallback);

        callback.onStopScan();

        return true;
    }
}
