package com.elrifen.jni.binding3;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.elrifen.home.R;
import com.elrifen.home.model.BindStatusBean;
import com.elrifen.home.model.BleDevice;
import com.elrifen.home.model.KdsLockBean;
import com.elrifen.home.model.RequestJsonArray;
import com.elrifen.home.model.RequestJsonObject;
import com.elrifen.jni.callback3.HttpResult;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.bluetooth.GattTransceiver;
import com.elrifen.jni.util.AppUtils;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;

/**
 * Reads a lock found by the add-lock scan over a short GATT connection of its own: connect, read
 * Device Information characteristics one after another, disconnect. The futures complete with the
 * scanned device, marked ready only when its reads succeeded.
 */
public final class BleGatt extends GattTransceiver {
    public static final String SYSTEM_ID = "00002a23-0000-1000-8000-00805f9b34fb";
    public static final String MODEL_NUMBER = "00002a24-0000-1000-8000-00805f9b34fb";
    /**
     * A lock that neither answers nor drops the link within this time counts as unreadable.
     */
    public static final long TIMEOUT_MS = 10000L;

    public final Context context;
    public final BluetoothDevice bluetoothDevice;
    public final Queue<String> reads = new ArrayDeque<>();
    public final Map<String, byte[]> values = new ConcurrentHashMap<>();
    public final CompletableFuture<Map<String, byte[]>> result = new CompletableFuture<>();

    public BleGatt(Context context, BluetoothDevice bluetoothDevice) {
        this.context = context;
        this.bluetoothDevice = bluetoothDevice;
    }

    /**
     * The lock's MAC is its Bluetooth address; a readable System ID (from which the lock derives
     * it) confirms the device is a reachable lock.
     */
    public CompletableFuture<BleDevice> readMac(BleDevice device) {
        return read(SYSTEM_ID).thenApply(values -> {
            device.setReady(values.containsKey(SYSTEM_ID));
            return device;
        });
    }

    /**
     * Reads the model number over GATT; a lock that answers is ready. Then the cloud gives what it
     * knows of the lock: its base info (model and keys, /v3/dev/baseinfo), kept with the model read
     * here, and whether an account has bound it (/v1/bind-status). A lock the cloud does not know
     * stays without base info and shows the unknown-model text.
     */
    public CompletableFuture<BleDevice> readBaseInfo(BleDevice device) {
        return read(MODEL_NUMBER).thenApplyAsync(values -> {
            byte[] model = values.get(MODEL_NUMBER);
            device.setReady(model != null);
            if (model == null) {
                device.setMsg(context.getString(R.string.binding_lock_scanning_unknown));
                return device;
            }
            HttpResult<KdsLockBean[]> info = ApiHolder.apiClient.postForResult("/v3/dev/baseinfo",
                    new RequestJsonObject().add("deviceids", new RequestJsonArray(Collections.singletonList(device.getDeviceID()))), KdsLockBean[].class);
            if (info.success && info.data != null && info.data.length > 0) {
                info.data[0].setModel(AppUtils.bytesToAscii(model));
                device.setDevice(info.data[0]);
            } else {
                device.setMsg(info.success ? context.getString(R.string.binding_lock_scanning_unknown) : info.message);
            }
            HttpResult<BindStatusBean> status = ApiHolder.apiClient.postForResult("/v1/bind-status",
                    new RequestJsonObject().add("deviceId", device.getDeviceID()).add("mac", device.getMac()), BindStatusBean.class);
            if (status.success && status.data != null) {
                device.setStatus(status.data.getStatus());
                if (!status.data.isPairable()) device.setMsg(context.getString(R.string.binding_lock_scanning_binded_tips));
            }
            return device;
        });
    }

    /**
     * Completes with the values read so far once every UUID is read, a read fails, the link drops
     * or the timeout passes; the connection is closed afterwards.
     */
    public CompletableFuture<Map<String, byte[]>> read(String... uuids) {
        for (String uuid : uuids) {
            reads.add(uuid);
        }
        if (!connect(bluetoothDevice, null)) {
            result.complete(values);
        }
        return result.completeOnTimeout(values, TIMEOUT_MS, TimeUnit.MILLISECONDS).whenComplete((values, throwable) -> {
            if (gatt != null) {
                disconnect();
            }
        });
    }

    public void readNext() {
        String uuid = reads.poll();
        if (uuid == null || !writeValue(uuid, null)) {
            result.complete(values);
        }
    }

    @Override
    public void onConnected2() {
        readNext();
    }

    @Override
    public void onCharacteristicRead2(BluetoothGattCharacteristic characteristic, int status) {
        trace("onCharacteristicRead(\"%s\", %d)", characteristic.getUuid().toString(), status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            values.put(characteristic.getUuid().toString(), characteristic.getValue());
            readNext();
        } else {
            result.complete(values);
        }
    }

    @Override
    public void onDisconnected() {
        result.complete(values);
    }

    @Override
    public void onCharacteristicChanged2(BluetoothGattCharacteristic characteristic) {
    }

    @Override
    public void onCharacteristicWrite2(BluetoothGattCharacteristic characteristic, int status) {
    }

    @Override
    public void onServiceDiscovered(BluetoothGattService service) {
    }

    @Override
    public void onServicesDiscovered() {
    }
}
