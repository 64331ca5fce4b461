/*
 * Drives one GATT client connection through its setup and tears it down. connect opens the link
 * with gattCallback and sets state 1, and each system callback is forwarded to a handler here or
 * to a subclass hook. Once connected, services are discovered and the notify (ffe0/ffe4) and write
 * (ffe5/ffe9) characteristics are picked out. For the notify characteristic, notifications are
 * enabled and its configuration descriptor is queued; other services go to onServiceDiscovered.
 * writeNextDescriptor then empties the queue one write at a time, and an empty queue sets state 2
 * and calls onConnected2. A disconnect event, or disconnect() before the link is ready, ends in
 * release, which resets all per-connection state and notifies the ConnectCallback.
 */
package com.elrifen.jni.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import androidx.annotation.NonNull;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.util.AppUtils;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class GattTransceiver extends BaseTaskObject {
    /**
     * Set by a successful connect and cleared by release.
     */
    public BluetoothDevice device;

    /**
     * Non-null from a successful connect until release; writeValue, write, changeMtu and release
     * use it without a null check, so they need an open connection.
     */
    public BluetoothGatt gatt;

    /**
     * Receives onDisconnected once, at the end of release, and is then cleared.
     */
    public ConnectCallback connectCallback;

    /**
     * connect only proceeds from 0. It becomes 1 once connectGatt returns a handle and 2 only when
     * the descriptor queue has been drained.
     */
    public int state; // 0: idle, 1: connecting, 2: ready

    /**
     * Both characteristics are found during service discovery and cleared by release; writeValue
     * refuses ffe9 writes while writeCharacteristic is null.
     */
    public BluetoothGattCharacteristic notifyCharacteristic;
    public BluetoothGattCharacteristic writeCharacteristic;

    /**
     * This connection's descriptors still to write; release() clears it.
     */
    public final ConcurrentLinkedQueue<BluetoothGattDescriptor> descriptorQueue = new ConcurrentLinkedQueue<>();

    /**
     * Locks the queue so an add can't fall between writeNextDescriptor's empty check and its poll.
     * Descriptors a subclass adds in onServiceDiscovered or onServicesDiscovered are written in
     * the same pass, because draining starts after those hooks return.
     */
    public void enqueueDescriptor(@NonNull BluetoothGattDescriptor descriptor) {
        synchronized (descriptorQueue) {
            descriptorQueue.add(descriptor);
        }
    }

    /**
     * Order matters: the subclass's onDisconnected runs while gatt and device are still set, and
     * the ConnectCallback is told only after the client is closed. refresh is looked up by
     * reflection, so any failure, including the method not existing, is caught and only logged.
     */
    public final void release() {
        state = 0;
        this.onDisconnected();
        descriptorQueue.clear();
        this.notifyCharacteristic = null;
        this.writeCharacteristic = null;
        BluetoothGatt gatt = this.gatt;
        boolean success = false;
        // Hidden API, called through reflection to clear the device's GATT cache
        try {
            Method localMethod = gatt.getClass().getMethod("refresh");
            success = (Boolean) localMethod.invoke(gatt);
        }
        catch (Exception ignored) {
            success = false;
        }
        trace("Refresh device cache " + (!success ? "failed!" : "success"));
        // Closing frees the client handle. Nulling gatt makes isReady false and makes disconnect()
        // report that nothing is connected.
        this.gatt.close();
        this.gatt = null;
        // Cleared after notifying, so a later connection never reports to this caller.
        if (null != this.connectCallback) {
            this.connectCallback.onDisconnected();
            this.connectCallback = null;
        }
        this.device = null;
    }

    /**
     * Writes one descriptor per call. The next call comes from onDescriptorWrite, which keeps
     * writes one at a time, or at once when a write is refused. An empty queue marks the
     * connection ready.
     */
    public final void writeNextDescriptor() {
        synchronized (descriptorQueue) {
            if (descriptorQueue.isEmpty()) {
                trace("descriptorQueue is empty");
                state = 2; //descriptor全部写入才完成，算作connected成功
                this.onConnected2();
                return;
            }

            // Example: with descriptors A and B queued, this call writes A, A's onDescriptorWrite
            // writes B, and B's onDescriptorWrite finds the queue empty and marks the link ready.
            // If A is refused, B is written at once by the recursive call; re-taking the queue's
            // lock there is allowed because Java monitors are reentrant.
            BluetoothGattDescriptor descriptor = descriptorQueue.poll();
            boolean result = gatt.writeDescriptor(descriptor);
            trace("GATT writeDescriptor \"%s\" %s", descriptor.getUuid().toString(), result);
            if (!result) {
                // No onDescriptorWrite follows a refused write, so go on with the next one here.
                this.writeNextDescriptor();
            }
        }
    }

    /**
     * Forwards each system GATT callback to the enclosing transceiver, so one instance can serve
     * connection after connection.
     */
    final class GattCallbackImpl extends BluetoothGattCallback {

        @Override
        public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            GattTransceiver.this.onConnectionStateChange2(gatt, status, newState);
        }

        @Override
        public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
            GattTransceiver.this.onServicesDiscovered2(gatt, status);
        }

        @Override
        public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            GattTransceiver.this.onDescriptorWrite2(gatt, descriptor, status);
        }

        @Override
        public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            GattTransceiver.this.onCharacteristicChanged2(characteristic);
        }

        @Override
        public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            GattTransceiver.this.onCharacteristicRead2(characteristic, status);
        }

        @Override
        public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            GattTransceiver.this.onCharacteristicWrite2(characteristic, status);
        }

        @Override
        public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // The new MTU and status are only logged; the hook receives no arguments.
            GattTransceiver.this.trace("onMtuChanged(%d, %d)", mtu, status);
            GattTransceiver.this.onMtuChanged2();
        }
    }

    public final GattCallbackImpl gattCallback = new GattCallbackImpl();

    /**
     * Returns true only when the connection attempt has started; success comes later through
     * onConnected2. A state other than 0 is reported as CONNECTION_BUSYING, and a null handle or
     * an exception from connectGatt as CONNECTION_CREATE_FAILED. device must not be null.
     */
    public final boolean connect(BluetoothDevice device, ConnectCallback callback) {
        if (0 != this.state) {
            this.error("Transceiver is working already!(%d)", this.state);
            if (null != callback) {
                callback.onConnFail(AlfredError.CONNECTION_BUSYING);
            }
            return false;
        }

        this.trace("Connecting to the Bluetooth device \"%s\" ...", device.getAddress());
        try {
            // autoConnect is false, so the system tries a direct connection once and does not wait
            // for the device to show up.
            this.gatt = device.connectGatt(SessionApplication.instance.getApplicationContext(), false, this.gattCallback);
            if (null != this.gatt) {
                this.state = 1;
                this.device = device;
                this.connectCallback = callback;
                return true;
            }
        }
        catch (Exception ignored) {
        }

        if (null != callback) {
            callback.onConnFail(AlfredError.CONNECTION_CREATE_FAILED);
        }
        return false;
    }

    /**
     * A ready link is closed through the stack, and its STATE_DISCONNECTED callback then runs
     * release. A link still being set up (state 1) is released at once.
     */
    public final void disconnect() {
        if (null == this.gatt || null == this.device) {
            this.error("Transceiver is not working!");
            return;
        }

        this.trace("Disconnecting from the Bluetooth device \"%s\" ...", this.device.getAddress());
        if (2 == this.state) {
            this.gatt.disconnect();
        }
        else {
            this.release();
        }
    }

    private void onConnectionStateChange2(BluetoothGatt gatt, int status, int newState) {
        trace("onConnectionStateChange(status %d to %d)", status, newState);
        switch (newState) {
            // Every disconnect, whatever its status, ends in release and a state of 0.
            case BluetoothProfile.STATE_DISCONNECTED:
                trace("GATT disconnected");
                this.release();
                break;
            case BluetoothProfile.STATE_CONNECTED:
                // 连接建立，但ble service可能有错误，还不能断定状态for connected
                trace("GATT connected");
                // The result comes later through onServicesDiscovered2, where setup continues.
                this.gatt.discoverServices();
                //discoverServices在此回调中不要浪费时间等待返回值
                trace("GATT start to discovery services ...");
                break;
            default:
                break;
        }
    }

    private void onServicesDiscovered2(BluetoothGatt gatt, int status) {
        String service_uuid;
        trace("onServicesDiscovered(status %d)", status);
        // On a failed discovery the link is dropped; the disconnect callback then releases it, so
        // onConnected2 is never called.
        if (BluetoothGatt.GATT_SUCCESS != status) {
            error("onServicesDiscovered with unsuccess status!");
            this.gatt.disconnect();
            return;
        }

        for (BluetoothGattService service : gatt.getServices()) {
            trace("# We found GATT Service \"%s\"", service.getUuid().toString());
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                trace("## With Characteristic \"%s\"", characteristic.getUuid().toString());
            }

            // Service ffe0 provides the notify characteristic ffe4, and ffe5 provides the write
            // characteristic ffe9. Every other service goes to onServiceDiscovered.
            service_uuid = service.getUuid().toString();
            // UUID.toString returns lowercase hex, so the lowercase literals below match however
            // the device reports its UUIDs.
            switch (service_uuid) {
                case "0000ffe0-0000-1000-8000-00805f9b34fb":
                    this.notifyCharacteristic = service.getCharacteristic(
                            UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb"));
                    if (null == this.notifyCharacteristic) {
                        error("ble notify service missing characteristic %s!",
                                "0000ffe4-0000-1000-8000-00805f9b34fb");
                    } else {
                        // 委托notify，使能notify
                        boolean result = this.gatt.setCharacteristicNotification(
                                this.notifyCharacteristic, true);
                        if (!result) {
                            error("GATT setCharacteristicNotification failed!");
                        } else {
                            BluetoothGattDescriptor descriptor = this.notifyCharacteristic
                                    .getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                            if (null != descriptor) {
                                // writeDescriptor操作单独封装，而writeCharacteristic不然
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                enqueueDescriptor(descriptor);
                            }
                        }
                    }
                    break;

                case "0000ffe5-0000-1000-8000-00805f9b34fb":
                    this.writeCharacteristic = service.getCharacteristic(
                            UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb"));
                    if (null == this.writeCharacteristic) {
                        error("ble write service missing characteristic %s!",
                                "0000ffe9-0000-1000-8000-00805f9b34fb");
                    }
                    break;

                default:
                    this.onServiceDiscovered(service);
                    break;
            }
        }

        // The subclass hook runs before draining starts, so it can still queue descriptors. If
        // nothing was queued, the next call marks the link ready at once.
        this.onServicesDiscovered();
        this.writeNextDescriptor();
    }

    /**
     * The write status is not checked; every completed write moves on to the next descriptor.
     */
    private void onDescriptorWrite2(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        trace("onDescriptorWrite(\"%s\", %d)", descriptor.getUuid().toString(), status);
        trace("Descriptor value: %s", AppUtils.bytesToHex(descriptor.getValue()));

        this.writeNextDescriptor();
    }

    public abstract void onCharacteristicChanged2(BluetoothGattCharacteristic characteristic);

    public abstract void onCharacteristicRead2(BluetoothGattCharacteristic characteristic, int status);

    public abstract void onCharacteristicWrite2(BluetoothGattCharacteristic characteristic, int status);

    public abstract void onServiceDiscovered(BluetoothGattService service);

    public abstract void onServicesDiscovered();

    /**
     * Called only from writeNextDescriptor, once the queue is empty and state is 2.
     */
    public abstract void onConnected2();

    /**
     * Called from release before the client is closed, so gatt and device are still set.
     */
    public abstract void onDisconnected();

    /**
     * Empty by default. It runs after an MTU callback and also at once when changeMtu's request is
     * refused.
     */
    public void onMtuChanged2() {
    }

    /**
     * Only the ffe9 UUID, in any letter case, writes value. Any other UUID ignores value, starts a
     * read of the first matching characteristic found across the services, and returns whether
     * that read started. The read's result arrives through onCharacteristicRead2, and a malformed
     * UUID string throws IllegalArgumentException.
     */
    public boolean writeValue(String uuid, byte[] value) {
        if (uuid.equalsIgnoreCase("0000ffe9-0000-1000-8000-00805f9b34fb")) {
            if (null == this.writeCharacteristic) {
                error("\"%s\" was not properly initialized!", uuid);
                return false;
            }

            verbose("Writting %s to \"%s\" ...", AppUtils.bytesToHex(value), uuid);
            this.writeCharacteristic.setValue(value);
            boolean result = write(this.writeCharacteristic);
            verbose("Write to \"%s\" %s", uuid, !result ? "failed!" : "success");
            return result;
        }

        trace("Checking characteristic \"%s\" ...", uuid);
        BluetoothGattCharacteristic characteristic = null;
        // Services are searched in the order the GATT client lists them, and the first
        // characteristic with that UUID is used.
        for (BluetoothGattService service : this.gatt.getServices()) {
            characteristic = service.getCharacteristic(UUID.fromString(uuid));
            if (null != characteristic) {
                break;
            }
        }

        if (null == characteristic) {
            error("Can't find characteristic \"%s\" in current device!", uuid);
            return false;
        }

        boolean result = this.gatt.readCharacteristic(characteristic);
        trace("Read from \"%s\" %s", uuid, !result ? "failed!" : "success");
        return result;
    }

    /**
     * True only after every queued descriptor has been handled and before release.
     */
    public final boolean isReady() {
        return null != this.gatt && 2 == this.state;
    }

    /**
     * A refused request produces no onMtuChanged callback, so the hook is called here to let the
     * subclass carry on as if the change had finished.
     */
    public final void changeMtu(int mtu) {
        boolean result = this.gatt.requestMtu(mtu);
        trace("Change MTU to %d %s", mtu, !result ? "failed!" : "success");
        if (!result) {
            this.onMtuChanged2();
        }
    }

    /**
     * Returns only whether the write was queued; its outcome comes through onCharacteristicWrite2.
     */
    public final boolean write(BluetoothGattCharacteristic characteristic) {
        return this.gatt.writeCharacteristic(characteristic);
    }

}
