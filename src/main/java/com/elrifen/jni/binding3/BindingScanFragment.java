/*
 * Scans for nearby BLE locks, checks them and lists them for the user to pick. Control runs from
 * requestPermissions through onPermissionResult, or onScanStatus after the enable-Bluetooth
 * prompt, into startScan, which clears all state and schedules scanTimeoutTask 5000 ms later.
 * Meanwhile onDeviceFound fills devices, dropping repeats first by raw advertisement bytes and
 * then by device ID or MAC. onScanTimeout reads any missing MAC and then base info over GATT,
 * keeps only ready devices, and shows the list through showDeviceList. When a lock change is
 * reported, bindRunnable sends a bind request one second later.
 */
package com.elrifen.jni.binding3;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrifen.home.R;
import com.elrifen.home.model.BleDevice;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.async.ChunkedLogger;
import com.elrifen.jni.bluetooth.BleScanner;
import com.elrifen.jni.dialog.PermissionRequestDialog;
import com.elrifen.jni.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import java9.util.concurrent.CompletableFuture;
import java9.util.stream.Collectors;
import java9.util.stream.StreamSupport;

public class BindingScanFragment extends BaseFragment implements BleDeviceAdapter.DeviceClickListener {
    /**
     * Created in createView only while devices is empty; showDeviceList later points it at the
     * live devices list.
     */
    public BleDeviceAdapter adapter;
    /**
     * Set by startScan and cleared again by showDeviceList.
     */
    public boolean scanning;
    public SwipeRefreshLayout refreshLayout;
    public final List<BleDevice> devices = Collections.synchronizedList(new ArrayList<>());
    /**
     * Hex of each advertisement payload seen in the current scan; cleared by startScan and
     * showDeviceList so a new scan sees every device again.
     */
    public final Set<String> seenScanKeys = Collections.synchronizedSet(new HashSet<>());
    /**
     * Posted one second after onLockChanged; its reply is handled by AdminPasswordCallback.
     */
    public final Runnable bindRunnable = new Runnable() {
        @Override
        public final void run() {
            lockManager.bindApp("12345678", new AdminPasswordCallback(BindingScanFragment.this));
        }
    };

    @Override
    public final void onScanFailed() {
        showDeviceList();
    }

    @Override
    public final void onDeviceFound(BluetoothDevice device, int rssi, byte[] bytes) {
        // The whole payload as hex is the first duplicate key: add returns false for a payload
        // already seen, so an identical advertisement is ignored before any parsing.
        String currScanKey = AppUtils.bytesToHex(bytes);
        if (!seenScanKeys.add(currScanKey)) {
            return;
        }

        logFormatChunkList("%d \"%s\"\t%s", rssi, device.getName(), currScanKey);
        // Filter duplicated
        synchronized (devices) {
            BleDevice deviceModel = new BleDevice(device, bytes);
            // A payload that yields no scan result is never listed.
            if (deviceModel.getScanResult() == null) {
                return;
            }

            // Second duplicate pass over kept devices: an entry without a device ID is matched by
            // MAC, one with an ID by ID. Example: a new device with ID X is skipped if any kept
            // entry has ID X, even under another MAC.
            for (BleDevice dev : devices) {
                String blunderedSn = dev.getScanResult() != null ? dev.getScanResult().getDeviceID() : null;
                if (TextUtils.isEmpty(blunderedSn) || deviceModel.getScanResult() == null) {
                    if (dev.getMac().equalsIgnoreCase(device.getAddress())) {
                        return;
                    }
                    logFormatChunkList("\"%s\" has no legal SN", device.getAddress());
                } else {
                    if (TextUtils.equals(blunderedSn, deviceModel.getScanResult().getDeviceID())) {
                        return;
                    }
                    logFormatChunks("\"%s\" has legal SN \"%s\"", device.getAddress(), blunderedSn);
                }
            }
            // Reached only when no kept entry matched.
            devices.add(deviceModel);
        }
    }

    @Override
    public final void onScanTimeout() {
        // Entries without a scan result get a GATT readMac; the others are already complete and
        // are marked ready. Whatever the chain below ends with, showDeviceList is posted to the
        // main thread.
        List<CompletableFuture<BleDevice>> futureList = StreamSupport.stream(this.devices).map(cur -> {
            CompletableFuture<BleDevice> future;
            if (cur.getScanResult() == null) {
                BleGatt bleGatt = new BleGatt(BindingScanFragment.this.requireContext(), cur.getBluetoothDevice());
                future = bleGatt.readMac(cur);
            } else {
                future = CompletableFuture.completedFuture(cur);
                cur.setReady(true);
            }
            return future;
        }).collect(Collectors.toList());
        // With no devices the empty list is shown at once.
        if (futureList.size() == 0) {
            showDeviceList();
        } else {
            // Each readBaseInfo call is joined in turn, so devices are read one after another, off
            // the main thread, where their GATT and cloud replies arrive.
            CompletableFuture.allOf(futureList.toArray(new CompletableFuture[0]))
                    .thenApply(unused -> StreamSupport.stream(futureList).map(CompletableFuture::join)
                            .filter(BleDevice::isReady).collect(Collectors.toList()))
                    .thenApplyAsync(readyDevices -> StreamSupport.stream(readyDevices)
                            .map(cur -> new BleGatt(BindingScanFragment.this.requireContext(), cur.getBluetoothDevice())
                                    .readBaseInfo(cur).join())
                            .filter(BleDevice::isReady).collect(Collectors.toList()))
                    .thenApply(checkedDevices -> {
                        // retainAll keeps only devices that passed both reads, in their original
                        // scan order; membership uses BleDevice equality.
                        devices.retainAll(checkedDevices);
                        return devices;
                    })
                    .whenComplete((result, throwable) -> ChunkedLogger.runDelayedOnMain(0, this::showDeviceList));
        }
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_binding_lock_scan, container, false);
        // An existing adapter is reused when devices is not empty; a new one starts with an empty
        // list.
        if (devices.size() == 0) {
            adapter = new BleDeviceAdapter(getActivity(), new ArrayList<>(), this);
        }

        refreshLayout = view.findViewById(R.id.view_binding_scan_refresh);
        refreshLayout.setColorSchemeColors(AppUtils.getColor(R.color.afColorPrimary), AppUtils.getColor(R.color.afColorAccent));
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        // Pull-to-refresh repeats the whole permission check, which leads to a new scan once it
        // passes.
        refreshLayout.setOnRefreshListener(this::requestPermissions);
        RecyclerView recyclerView = view.findViewById(R.id.view_binding_ble_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        new PermissionRequestDialog(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION, null);
        return view;
    }

    @SuppressLint("MissingPermission")
    @Override
    public final void onResumeSafe() {
        // Each resume re-runs the permission check and so can restart scanning.
        requestPermissions();
    }

    @SuppressLint("MissingPermission")
    @Override
    public final void onPauseSafe() {
        BleScanner scanner = BleScanner.getInstance();
        // Only a scan that is running is stopped, and the pending scanTimeoutTask is removed first
        // so it cannot fire after the stop; the list then shows whatever was found.
        if (BleScanner.isBluetoothAvailable() && BleScanner.isBluetoothEnabled()
                && scanner.session != null && scanner.session.scanning) {
            logChunks("Bluetooth scanner stop!");
            ChunkedLogger.mainHandler.removeCallbacks(scanTimeoutTask);
            BleScanner.getInstance().stopScan(scanCallback);
        }
        showDeviceList();
    }

    @Override
    public final void onLockChanged(KdsLock kdsLock) {
        // The dialog stays up until AdminPasswordCallback dismisses it.
        waitingDialog.showDialog();
        ChunkedLogger.runDelayedOnMain(1000L, bindRunnable);
    }

    @Override
    public final void onLockUpdated(KdsLock kdsLock) {
        logChunkSeq("Lock in abnormal update mode, should update immediately!");
        // The two strings reach messageCallback through its params field before it is posted to
        // the main thread.
        String[] texts = {AppUtils.getString(R.string.lock_status_abnormal), AppUtils.getString(R.string.lock_status_update_mode)};
        messageCallback.params = texts;
        ChunkedLogger.runOnMain(messageCallback);
    }

    @Override
    public final void onPermissionResult(Map<String, Boolean> permissions) {
        boolean allGranted = true;
        // The loop stops at the first denied entry, and an empty map leaves allGranted true.
        // Example: location granted, scan denied ends with allGranted false and the UI rewinds.
        for (Map.Entry<String, Boolean> curr : permissions.entrySet()) {
            if (!(allGranted = curr.getValue())) {
                break;
            }
        }
        if (allGranted) {
            boolean bluetoothRunning = true;
            // With Bluetooth off the enable prompt is launched and no scan starts here; otherwise
            // scanning also needs ensureLocationEnabled to return true.
            if (!BleScanner.isBluetoothEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                permissionLauncher.launch(enableBtIntent);
                bluetoothRunning = false;
            }
            if (bluetoothRunning && ensureLocationEnabled()) {
                startScan();
            }
        } else {
            ui.rewind();
        }
    }

    @Override
    public final void onScanStatus(int resultCode) {
        // RESULT_OK goes on to the location check and the scan; any other code rewinds the UI.
        if (resultCode == Activity.RESULT_OK) {
            if (ensureLocationEnabled()) {
                startScan();
            }
        } else {
            ui.rewind();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void showDeviceList() {
        // The adapter gets the live devices list, not a copy, so later changes to devices show on
        // the next notify.
        scanning = false;
        adapter.devices = devices;
        adapter.notifyDataSetChanged();
        seenScanKeys.clear();
    }

    @SuppressLint({"MissingPermission", "NotifyDataSetChanged"})
    public final void startScan() {
        // Resets everything before scanning: disconnects the lock manager, empties devices and
        // seenScanKeys, and detaches the adapter's list so no rows show.
        lockManager.disconnect();
        scanning = true;
        devices.clear();
        adapter.devices = null;
        adapter.notifyDataSetChanged();
        seenScanKeys.clear();
        BleScanner scanner = BleScanner.getInstance();
        // Only start when the scanner is not already running
        boolean running = BleScanner.isBluetoothAvailable() && BleScanner.isBluetoothEnabled()
                && scanner.session != null && scanner.session.scanning;
        // If a scan is already running nothing is started or scheduled, though the lists above
        // were still cleared.
        if (!running) {
            logChunks("Bluetooth scanner starting ...");
            // An empty filter list lets the scanner pass every device to the callback.
            ArrayList<ScanFilter> scanFilters = new ArrayList<>();
            ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            if (!BleScanner.getInstance().startScan(scanFilters, scanSettings, scanCallback)) {
                logChunkList("Bluetooth scanner start failed!");
                showDeviceList();
            } else {
                // Success schedules scanTimeoutTask 5000 ms later on the main thread; failure
                // shows the empty list at once.
                logFormatChunks("Bluetooth scanner will stop after %d milliseconds ...", 5000);
                ChunkedLogger.runDelayedOnMain(5000, scanTimeoutTask);
            }
        }
    }

    public final void requestPermissions() {
        logRawChunks("# Checking bluetooth permissions ...");
        List<String> required = new ArrayList<>();
        required.add(Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine location is always requested. From API level S up to below TIRAMISU, BLUETOOTH_SCAN
        // and BLUETOOTH_CONNECT are added; from TIRAMISU on, NEARBY_WIFI_DEVICES is added as well;
        // older levels ask for location only.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                required.add(Manifest.permission.BLUETOOTH_SCAN);
                required.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        } else {
            required.add(Manifest.permission.BLUETOOTH_SCAN);
            required.add(Manifest.permission.BLUETOOTH_CONNECT);
            required.add(Manifest.permission.NEARBY_WIFI_DEVICES);
        }
        permissionRequester.checkPermissions(true, required.toArray(new String[0]));
    }
}
