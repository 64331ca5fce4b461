/*
 * Same Bluetooth scan scaffolding as the activity variant, built on ChunkedLogger. Events are
 * formatted with AppUtils.format and logged through logRawChunks. The location dialog gets its
 * context from requireContext(), and onCreate is final. CallbackAdapter kind 1 routes permission
 * results to onPermissionResult here. The timeout task, the shared listener and the cleanup in
 * onStop work as described for the sibling class.
 */
package com.elrifen.jni.async;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.elrifen.home.R;
import com.elrifen.jni.bluetooth.BleScanner;
import com.elrifen.jni.bluetooth.ScanListener;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.PermissionChecker;
import com.elrifen.jni.dialog.NotifyDialog;

import java.util.Map;

public abstract class BleScanLauncherActivity extends ChunkedLogger {
    public PermissionChecker permissionRequester;
    public NotifyDialog locationDialog;
    public ActivityResultLauncher<Intent> permissionLauncher;
    /**
     * Runs onScanTimeout before stopScan, so subclasses react to the deadline before the scanner
     * is told to stop.
     */
    public final ParamRunnable2<Void> scanTimeoutTask = new ParamRunnable2<Void>() {
        @Override
        public void execute(Void... vs) {
            logChunkList("Bluetooth scanner time's up!");
            onScanTimeout();
            BleScanner.getInstance().stopScan(scanCallback);
        }
    };

    @SuppressLint("MissingPermission")
    public final ScanListener scanCallback = new ScanListener() {
        @Override
        public void onScan(BluetoothDevice bluetoothDevice, int i, byte[] bArr) {
            String s = AppUtils.format("onScan(%d, \"%s\", %s)", i,
                    bluetoothDevice.getName(), AppUtils.bytesToHex(bArr));
            logRawChunks(s);
            onDeviceFound(bluetoothDevice, i, bArr);
        }

        @Override
        public void onStopScan() {
            logRawChunks("onStopScan");
        }

        @Override
        public void onStartScan() {
            logRawChunks("onStartScan");
        }

        @Override
        public void onScanFail(int errorCode) {
            String s = AppUtils.format("onScanFail(%d)", errorCode);
            logRawChunks(s);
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
     * Returns false when location is off. In that case it lazily builds one NotifyDialog with
     * requireContext() and shows it unless it is already visible.
     */
    public final boolean ensureLocationEnabled() {
        boolean t = AppUtils.isLocationEnabled2();
        if (!t) {
            if (null == locationDialog) {
                locationDialog = new NotifyDialog(requireContext(),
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
        // All four conditions must hold. A null session or a disabled adapter skips the stop, and
        // the null check on session guards the read of its scanning flag.
        boolean m = BleScanner.isBluetoothAvailable() && BleScanner.isBluetoothEnabled()
                && null != scanner.session && scanner.session.scanning;
        if (m) {
            logChunks("Bluetooth scanner stop!");
            // Cancelling the pending timeout keeps it from calling stopScan and onScanTimeout
            // after this screen has stopped.
            mainHandler.removeCallbacks(scanTimeoutTask);
            BleScanner.getInstance().stopScan(scanCallback);
        }
        super.onStop();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        CallbackAdapter ca = new CallbackAdapter(this, 1);
        this.permissionRequester = new PermissionChecker(this, ca);
        this.permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onScanStatus(result.getResultCode()));
        super.onCreate(savedInstanceState);
    }
}
