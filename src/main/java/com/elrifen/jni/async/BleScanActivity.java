/*
 * Base activity for screens that run a Bluetooth LE scan. Subclasses override the empty hooks, and
 * the shared scanCallback logs each scanner event before forwarding it to the matching hook.
 * scanTimeoutTask is meant to be posted on mainHandler as a deadline. onStop removes that task and
 * stops an active scan. onCreate wires the permission checker and the result launcher before
 * calling super.onCreate.
 */
package com.elrifen.jni.async;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.jni.bluetooth.BleScanner;
import com.elrifen.jni.bluetooth.ScanListener;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.PermissionChecker;
import com.elrifen.jni.dialog.NotifyDialog;

import java.util.Map;

public abstract class BleScanActivity extends BaseTaskActivity {
    public PermissionChecker permissionRequester;
    public NotifyDialog locationDialog;
    public ActivityResultLauncher<Intent> permissionLauncher;

    /**
     * When it fires as the deadline, it calls onScanTimeout before stopScan, so the hook runs
     * while the scan has not yet been told to stop.
     */
    public final ParamRunnable2<Void> scanTimeoutTask = new ParamRunnable2<Void>() {
        @Override
        public void execute(Void... vs) {
            printLongBuffered("Bluetooth scanner time's up!");
            onScanTimeout();
            BleScanner.getInstance().stopScan(scanCallback);
        }
    };

    @SuppressLint("MissingPermission")
    public final ScanListener scanCallback = new ScanListener() {
        @Override
        public void onScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanData) {
            logFormattedChunked("onScan(%d, \"%s\", %s)", rssi,
                    bluetoothDevice.getName(), AppUtils.bytesToHex(scanData));
            onDeviceFound(bluetoothDevice, rssi, scanData);
        }

        @Override
        public void onStopScan() {
            logLongChunked("onStopScan");
        }

        @Override
        public void onStartScan() {
            logLongChunked("onStartScan");
        }

        @Override
        public void onScanFail(int errorCode) {
            logFormattedChunked("onScanFail(%d)", errorCode);
            onScanFailed();
        }
    };

    public void onScanFailed() {
    }

    public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }

    public void onScanTimeout() {
    }

    public void onScanStatus(int status) {
    }

    public void onPermissionResult(final Map<String, Boolean> permissionResults) {
    }

    /**
     * Returns whether location services are on. When they are off, it creates the dialog once and
     * shows it only if it is not already showing, so repeated calls never stack dialogs.
     */
    public final boolean ensureLocationEnabled() {
        boolean t = AppUtils.isLocationEnabled2();
        if (!t) {
            if (null == locationDialog) {
                locationDialog = new NotifyDialog(this,
                        AppUtils.getString(R.string.service_requst_location_title),
                        AppUtils.getString(R.string.service_requst_location_tips));
            }
            if (!locationDialog.isShowing()) {
                locationDialog.show();
            }
        }
        return t;
    }

    @Override
    public final void onStop() {
        // If we are scanning, then stop the scan when we leave this screen for any reason
        BleScanner scanner = BleScanner.getInstance();
        // Short-circuit order matters: session is read only when Bluetooth is available and
        // enabled, and it is null-checked before its scanning flag is read.
        boolean m = BleScanner.isBluetoothAvailable() && BleScanner.isBluetoothEnabled()
                && null != scanner.session && scanner.session.scanning;
        if (m) {
            printLongChunked("Bluetooth scanner stop!");
            // The pending timeout is dropped first so it cannot fire later and call onScanTimeout
            // for a screen that has already stopped.
            mainHandler.removeCallbacks(scanTimeoutTask);
            BleScanner.getInstance().stopScan(scanCallback);
        }
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kind 0 makes CallbackAdapter cast the target to BleScanActivity and forward permission
        // results to onPermissionResult.
        CallbackAdapter ca = new CallbackAdapter(this, 0);
        this.permissionRequester = new PermissionChecker(this, ca);
        // The launcher is registered during onCreate. Each returned result code, for example after
        // a system settings screen closes, is passed to onScanStatus.
        this.permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onScanStatus(result.getResultCode()));
        super.onCreate(savedInstanceState);
    }
}
