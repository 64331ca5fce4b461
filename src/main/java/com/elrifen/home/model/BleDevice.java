package com.elrifen.home.model;

import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.Drawable;

import java.nio.charset.StandardCharsets;

/**
 * A lock found by a BLE scan while adding a lock, with what the cloud says about it: its base
 * info (device) and whether it can be paired. Devices compare by MAC.
 */
public class BleDevice implements Comparable<BleDevice> {
    public enum BindStatus {
        IDEL,
        BOUND_BY_MYSELF,
        BOUND_BY_OTHERS;

        public static BindStatus valueFrom(int value) {
            BindStatus[] values = values();
            return value >= 0 && value < values.length ? values[value] : BOUND_BY_OTHERS;
        }
    }

    /**
     * What a lock advertises in its manufacturer-specific data (AD type 0xFF): after the 2-byte
     * company ID, one byte platform code, the 6-byte MAC and the device ID in ASCII.
     */
    public static class ScanResult {
        private final DevicePlatform platform;
        private final String mac;
        private final String deviceID;

        ScanResult(byte[] data, int offset, int length) {
            platform = DevicePlatform.valueFrom(data[offset] & 0xFF);
            StringBuilder buf = new StringBuilder();
            for (int i = 1; i <= 6; i++) {
                buf.append(String.format("%02X", data[offset + i])).append(i < 6 ? ":" : "");
            }
            mac = buf.toString();
            deviceID = new String(data, offset + 7, length - 7, StandardCharsets.US_ASCII).trim();
        }

        public String getDeviceID() {
            return deviceID;
        }
    }

    private final BluetoothDevice bluetoothDevice;
    private final ScanResult scanResult;
    private KdsLockBean device;
    private BindStatus status = BindStatus.IDEL;
    private String msg;
    private boolean ready;

    public BleDevice(BluetoothDevice bluetoothDevice, byte[] scanRecord) {
        this.bluetoothDevice = bluetoothDevice;
        this.scanResult = parse(scanRecord);
    }

    /**
     * Walks the advertisement structures ([length][type][data]); null when no manufacturer data
     * long enough is present.
     */
    private static ScanResult parse(byte[] record) {
        int pos = 0;
        while (record != null && pos + 1 < record.length) {
            int length = record[pos] & 0xFF;
            if (length == 0 || pos + 1 + length > record.length) break;
            // 2 bytes company ID, 1 platform, 6 MAC and at least one character of device ID
            if ((record[pos + 1] & 0xFF) == 0xFF && length - 3 > 7) {
                return new ScanResult(record, pos + 4, length - 3);
            }
            pos += length + 1;
        }
        return null;
    }

    @Override
    public int compareTo(BleDevice another) {
        return getMac().compareToIgnoreCase(another.getMac());
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public String getName() {
        return bluetoothDevice.getName();
    }

    public String getMac() {
        return scanResult != null ? scanResult.mac : bluetoothDevice.getAddress();
    }

    public String getDeviceID() {
        if (scanResult != null) return scanResult.deviceID;
        return device == null ? null : device.getDeviceID();
    }

    public DevicePlatform getPlatform() {
        return scanResult == null ? null : scanResult.platform;
    }

    public KdsLockBean getDevice() {
        return device;
    }

    public void setDevice(KdsLockBean device) {
        this.device = device;
    }

    public BindStatus getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = BindStatus.valueFrom(status);
    }

    public boolean isPairable() {
        return status == BindStatus.IDEL;
    }

    public boolean isBound() {
        return status != BindStatus.IDEL;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String printModel() {
        return device.getModel();
    }

    public Drawable showModel() {
        return device == null ? null : device.showIcon();
    }
}
