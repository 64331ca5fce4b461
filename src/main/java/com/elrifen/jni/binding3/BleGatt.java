package com.elrifen.jni.binding3;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.elrifen.home.R;
import com.elrifen.home.model.BleDevice;
import com.elrifen.home.model.KdsLockBean;
import com.elrifen.jni.bluetooth.GattTransceiver;
import com.elrifen.jni.util.AppUtils;

import java.util.ArrayDeque;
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
     * Builds the device's base info from its advertised device ID and MAC and the model number
     * read over GATT; a lock whose model cannot be read is flagged with the unknown-model text.
     */
    public CompletableFuture<BleDevice> readBaseInfo(BleDevice device) {
        return read(MODEL_NUMBER).thenApply(values -> {
            byte[] model = values.get(MODEL_NUMBER);
            if (model == null) {
                device.setMsg(context.getString(R.string.binding_lock_scanning_unknown));
                device.setReady(false);
            } else {
                device.setDevice(new KdsLockBean(device.getDeviceID(), device.getMac(), AppUtils.bytesToAscii(model), null));
                device.setReady(true);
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
