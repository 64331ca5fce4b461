/*
 * Checks whether Bluetooth is present and on, and runs classic device discovery; BLE scans are
 * passed on to the shared BleScanner2 session. The singleton's DiscoveryReceiver handles adapter
 * broadcasts and, for each found device, looks for a config in BaseAutoUnlockService.targetConfigs
 * with the same MAC address. On a match it stops the service's scan and hands that config to the
 * service. The receiver reads the outer listener field each time a broadcast arrives, so a
 * listener set later still takes effect. startDiscovery and stopDiscovery check the adapter, its
 * on state and, on Android 12 and later, the BLUETOOTH_SCAN permission before touching discovery.
 */
package com.elrifen.jni.bluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.model.AutoUnlockConfig;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.autounlock.BaseAutoUnlockService;
import com.elrifen.jni.util.AppUtils;

import java.util.List;

public final class BleScanner extends BaseTaskObject {

    /**
     * The singleton for getInstance; volatile so another thread never sees a half-built object
     * through the double-checked lock.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile BleScanner instance;

    public BleScanner() {
        // Every BleScanner shares the one BleScanner2 singleton, so BLE scan state is global to
        // the process.
        this.session = BleScanner2.getInstance();
    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static BleScanner getInstance() {
        if (null == instance) {
            synchronized (BleScanner.class) {
                if (null == instance) {
                    instance = new BleScanner();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false both when the application has no adapter and when the adapter is off.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = SessionApplication.instance.bluetoothAdapter;
        return null != bluetoothAdapter && bluetoothAdapter.isEnabled();
    }

    /**
     * Only reports whether the device supports BLE, not whether it is on; isBluetoothEnabled
     * covers that.
     */
    public static boolean isBluetoothAvailable() {
        Context context = SessionApplication.instance.getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * An inner class rather than a static one, so each broadcast reads the current listener of the
     * enclosing BleScanner.
     */
    public class DiscoveryReceiver extends BroadcastReceiver {

       @Override
        public final void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }

            // Switching on a null String throws NullPointerException, so intents with no action
            // are dropped first.
            if (TextUtils.isEmpty(intent.getAction())) {
                return;
            }

            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    // The listener is cast to BaseAutoUnlockService, so any other ZoneListener
                    // would throw ClassCastException here.
                    if (null != listener) {
                        ((BaseAutoUnlockService) listener).logEvent("BLUETOOTH onDiscoveryStart");
                    }
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    if (null != listener) {
                        ((BaseAutoUnlockService) listener).logEvent("BLUETOOTH onDiscoveryStop");
                    }
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    // The default of 0 matches none of the STATE_ constants, so an intent without
                    // the extra logs nothing.
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                        case BluetoothAdapter.STATE_OFF:
                            debug("Bluetooth is turned off");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            debug("Bluetooth is turning off ...");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            debug("Bluetooth is turned on");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            debug("Bluetooth is turning on ...");
                            break;
                    }
                }
                break;
                case BluetoothDevice.ACTION_FOUND://蓝牙搜索
                    if (null != listener) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // A missing RSSI extra reads as Short.MIN_VALUE (-32768) and is logged as
                        // that number in dBm.
                        short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                        BaseAutoUnlockService service = (BaseAutoUnlockService) listener;
                        List<AutoUnlockConfig> configs = BaseAutoUnlockService.targetConfigs;
                        // Holds the list's monitor while iterating, so writers that lock the same
                        // list can't change it mid-loop.
                        synchronized (configs) {
                            trace("# onDeviceFound(\"%s\", %ddbm)", device.getName(), (int) rssi);
                            // Match the found device against the configured locks by MAC address
                            for (AutoUnlockConfig config : configs) {
                                // The comparison ignores case, so a config MAC "aa:bb:cc:dd:ee:ff"
                                // matches a device address "AA:BB:CC:DD:EE:FF". Only the first
                                // matching config is handled: the scan is stopped before
                                // handleConfig runs, and the loop then ends.
                                if (config.getMac().equalsIgnoreCase(device.getAddress())) {
                                    service.stopScan();
                                    service.handleConfig(config);
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    public final DiscoveryReceiver receiver = new DiscoveryReceiver();

    public final BleScanner2 session;

    /**
     * Must be a BaseAutoUnlockService for the discovery and found broadcasts to be handled; when
     * null, those broadcasts are ignored.
     */
    public ZoneListener listener;

    /**
     * Returns false when there is no adapter, the adapter is off or the scan permission is
     * missing. It returns true when no discovery is running, and otherwise the result of
     * cancelDiscovery.
     */
    public final boolean stopDiscovery() {
        BluetoothAdapter bluetoothAdapter = SessionApplication.instance.bluetoothAdapter;
        if (null == bluetoothAdapter) {
            error("BluetoothAdapter is null!!!");
            return false;
        }

        if (!bluetoothAdapter.isEnabled()) {
            LOGI("BLUETOOTH disabled");
            return false;
        }

        // From Android 12 (API 31) discovery calls need the BLUETOOTH_SCAN runtime permission, so
        // it is checked first to return false instead of reaching the adapter without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //Android 12
            if(ContextCompat.checkSelfPermission(SessionApplication.instance, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                LOGI("BLUETOOTH_SCAN not granted");
                return false;
            }
        }

        // Having nothing to cancel counts as success.
        if (!bluetoothAdapter.isDiscovering()) {
            LOGI("BLUETOOTH not isDiscovering");
            return true;
        }

        boolean result = SessionApplication.instance.bluetoothAdapter.cancelDiscovery();
        LOGI("BLUETOOTH cancelDiscovery %s", result ? "success" : "failed!");
        return result;
    }

    /**
     * Same guards as stopDiscovery. A discovery already running returns true without being
     * restarted.
     */
    public final boolean startDiscovery() {
        BluetoothAdapter bluetoothAdapter = SessionApplication.instance.bluetoothAdapter;
        if (null == bluetoothAdapter) {
            error("BluetoothAdapter is null!!!");
            return false;
        }

        if (!bluetoothAdapter.isEnabled()) {
            LOGI("BLUETOOTH disabled");
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //Android 12
            if(ContextCompat.checkSelfPermission(SessionApplication.instance, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                LOGI("BLUETOOTH_SCAN not granted");
                return false;
            }
        }

        if (bluetoothAdapter.isDiscovering()) {
            LOGI("BLUETOOTH isDiscovering");
            return true;
        }

        // The scan mode is only logged; it does not change what follows.
        int scanMode = bluetoothAdapter.getScanMode();
        LOGI("BLUETOOTH_SCAN mode: %d", scanMode);

        boolean result = bluetoothAdapter.startDiscovery();
        LOGI("BLUETOOTH startDiscovery %s", result ? "success" : "failed!");
        return result;
    }

    /**
     * Returns false when BLE is unsupported or Bluetooth is off, without reaching the session;
     * otherwise the session's result is returned.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final boolean startScan(List<ScanFilter> filters, ScanSettings settings, ScanListener listener) {
        if (!BleScanner.isBluetoothAvailable()) {
            return false;
        }

        if (!BleScanner.isBluetoothEnabled()) {
            return false;
        }

        if (null != this.session) {
            return this.session.startScan(filters, settings, listener);
        }

        return false;
    }

    /**
     * Synchronized on this BleScanner. With Bluetooth unsupported or off it returns false without
     * calling the session, so the session's scanning flag and callback stay as they were.
     */
    public synchronized final boolean stopScan(ScanListener listener) {
        if (!BleScanner.isBluetoothAvailable()) {
            return false;
        }

        if (!BleScanner.isBluetoothEnabled()) {
            return false;
        }

        if (null != this.session) {
            return this.session.stopScan(listener);
        }

        return false;
    }
}
