/*
 * Drives one Bluetooth lock link. connect resolves the device by MAC and hands it to the shared
 * transceiver, and if that succeeds it installs bleListener so that notifications and send
 * failures come back here. Frames on the ffe4 characteristic reach handleResponse. Report and
 * record packets go to the CommandRegistry, and reports it consumes are acknowledged by writing
 * back their TSN byte. Other frames are replies matched against the head of the static task queue
 * inherited from CommandTaskQueue. A matched reply, read result or send failure completes the head
 * task through its callback, and runNextTask then removes it and schedules the next task.
 */
package com.elrifen.home.business.smartlock;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.elrifen.home.model.AlfredError;
import com.elrifen.autounlock.ActionCallback;
import com.elrifen.autounlock.BluetoothCharacteristicCallbackHandler;
import com.elrifen.autounlock.LockInfo;
import com.elrifen.jni.ble.TransceiverListener;
import com.elrifen.autounlock.UnlockCallback;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.common.ByteUtils;
import com.elrifen.jni.util.AppUtils;

public final class BleSmartLock extends CommandTaskQueue implements LockConnection {

    public static volatile BleSmartLock instance;
    public final CommandRegistry recordStore;
    public final BluetoothCharacteristicCallbackHandler transceiver;
    public LockInfo device;
    public LockConnectionListener connectListener;
    public final ConnFailListener connFailListener = new ConnFailListener(this);

    /**
     * Lazily creates the process-wide transceiver with double-checked locking on its class, so
     * every BleSmartLock shares that one transceiver.
     */
    public BleSmartLock() {
        if (BluetoothCharacteristicCallbackHandler.instance == null) {
            synchronized (BluetoothCharacteristicCallbackHandler.class) {
                if (BluetoothCharacteristicCallbackHandler.instance == null) {
                    BluetoothCharacteristicCallbackHandler.instance = new BluetoothCharacteristicCallbackHandler();
                }
            }
        }
        transceiver = BluetoothCharacteristicCallbackHandler.instance;
        recordStore = CommandRegistry.getInstance();
    }

    /**
     * A null device or an empty MAC fails at once with REQUEST_ILLEGAL_PARAMETER and leaves the
     * stored device and listener as they were. Otherwise both are stored before connecting,
     * because connFailListener reads them when the link fails or drops. bleListener becomes the
     * transceiver callback only when transceiver.connect returns true.
     */
    public final void connect(LockInfo device, LockConnectionListener listener) {
        if (device == null || TextUtils.isEmpty(device.mac)) {
            if (listener != null) listener.onConnectFailed(device, AlfredError.REQUEST_ILLEGAL_PARAMETER);
            return;
        }
        this.device = device;
        this.connectListener = listener;

        BluetoothDevice btDevice = ApiHolder.bluetoothAdapter.getRemoteDevice(device.mac);
        boolean ok = transceiver.connect(btDevice, connFailListener);
        if (ok) transceiver.callback = bleListener;
    }

    /**
     * Returns true only when the head task has been sent (state 0x01), and false for an empty
     * queue. Only the head matters because tasks are sent one at a time.
     */
    public final boolean isCurrentTaskRunning() {
        synchronized (taskQueue) {
            if (taskQueue.isEmpty()) return false;
            QueuedTask qt = taskQueue.peek();
            verbose("# Pick one task {uuid: \"%s\", cmd: 0x%02X}", qt.uuid, qt.cmd);
            return qt.state == 0x01;
        }
    }

    /**
     * Byte 3 holds the command, byte 1 the TSN, and byte 4 a return code read through
     * BleLockRetCode. Record responses (4 and 25) go straight to the registry. The listed report
     * types fall through to the acknowledgement below. Any other command is treated as the reply
     * to the head task.
     */
    public final void handleResponse(byte[] bytes) {
        String report;
        switch (bytes[0x03]) {
            case 4:
                trace("Recive inquire record response");
                recordStore.dispatchPacket(bytes);
                return;

            case 5:
                report = "Recive operation report";
                break;

            case 7:
                report = "Recive alarm report";
                break;

            case 8:
                report = "Recive encryption key report";
                break;

            case 12:
                report = "Recive check lock weekly schedule response";
                break;

            case 15:
                report = "Recive check lock period schedule response";
                break;

            case 18:
                report = "Recive check lock base info response";
                break;

            case 17:
                report = "Recive check lock code response";
                break;

            case 28:
                report = "Recive check lock code ex response";
                break;

            case 27:
                report = "Recive operation ex report";
                break;

            case 23:
                report = "Recive check lock parameter info response";
                break;

            case 26:
                report = "Recive records report";
                break;

            case 25:
                trace("Recive get records response");
                recordStore.dispatchPacket(bytes);
                return;

            default:
                synchronized (taskQueue) {
                    verbose("onWriteTaskResponse (cmd: " + String.format("0x%02X", bytes[0x03]) + ", value: " + AppUtils.bytesToHex(bytes) + ")");
                    if (taskQueue.isEmpty()) {
                        verbose("# Task queue is empty");
                        return;
                    }
                    QueuedTask qt = taskQueue.peek();
                    verbose("# Pick one task {uuid: \"%s\", cmd: 0x%02X}", qt.uuid, qt.cmd);
                    // A reply whose TSN byte differs from the head task's is ignored and the head
                    // stays in place. For example, a head tsn of 0x05 and a byte 1 of 0x06 leave
                    // the queue unchanged.
                    if ((bytes[0x01] & 0xff) != (qt.tsn & 0xff)) {
                        warn("Received TSN is not for the currently performing task!");
                        return;
                    }

                    // The reply counts as success when byte 0 is nonzero or byte 4 is zero. For
                    // example, 00 07 xx 2A 00 succeeds, while 00 07 xx 2A 03 fails with return
                    // code 3. On success the callback runs, but when a registry handler exists for
                    // the command the task is left at the head instead of being advanced.
                    if (bytes[0x00] != 0x00 || bytes[0x04] == 0x00) {
                        if (qt.callback != null) qt.callback.onSuccess(bytes);
                        if (recordStore.isRegistered(qt.cmd)) return;
                    } else {
                        // On failure a registered handler gets the status in place of the task
                        // callback, and the task is not removed here.
                        if (recordStore.isRegistered(qt.cmd)) {
                            recordStore.dispatchStatus(qt.cmd, bytes);
                            return;
                        }
                        if (qt.callback != null) qt.callback.onFail(BleLockRetCode.valueFrom(bytes[0x04]).toError());
                    }
                    // Reached only when no handler is registered for the command, whether the
                    // reply succeeded or failed.
                    runNextTask();
                }
                return;
        }

        trace(report);
        if (recordStore.dispatchPacket(bytes)) {
            // acknowledge the report with its TSN
            byte[] tsn = ByteUtils.toBytes(bytes[0x01]);
            // The acknowledgement is written directly rather than queued, so it neither waits
            // behind nor replaces the head task.
            if (transceiver.gatt == null) {
                transceiver.error("Transceiver is not working!");
            } else if (TextUtils.isEmpty("0000ffe9-0000-1000-8000-00805f9b34fb")) {
                transceiver.error("Illegal parameter!");
            } else {
                transceiver.writeValue("0000ffe9-0000-1000-8000-00805f9b34fb", tsn);
            }
        }
    }

    @Override
    public final boolean isLockReachable(String did) {
        // True only for the did of the device stored by the last accepted connect call, and only
        // while the transceiver reports ready.
        return device != null && device.did.equals(did) && transceiver.isReady();
    }

    @Override
    public final void disconnect() {
        transceiver.disconnect();
    }

    /**
     * Frames on the ffe4 characteristic are protocol responses. Data from any other uuid is taken
     * as the result of a read task and matched to the head task by uuid alone.
     */
    public final TransceiverListener bleListener = new TransceiverListener() {

        @Override
        public void onReceive(String uuid, byte[] bytes) {
            verbose("# onRecive(\"%s\", %s)", uuid, AppUtils.bytesToHex(bytes));
            if ("0000ffe4-0000-1000-8000-00805f9b34fb".equals(uuid)) {
                handleResponse(bytes);
                return;
            }

            synchronized (taskQueue) {
                verbose("onReadTaskResponse(uuid: \"" + uuid + "\", value: " + AppUtils.bytesToHex(bytes) + ")");
                if (taskQueue.isEmpty()) {
                    verbose("# Task queue is empty");
                    return;
                }
                QueuedTask qt = taskQueue.peek();
                verbose("# Pick one task {uuid: \"%s\", cmd: 0x%02X}", qt.uuid, qt.cmd);
                if (!uuid.equals(qt.uuid)) {
                    warn("Received uuid is not for the currently performing task!");
                    return;
                }
                if (qt.callback != null) qt.callback.onSuccess(bytes);
                runNextTask();
            }
        }

        @Override
        public void onSendFail(int type, String uuid) {
            verbose("# onSendFail(\"%s\", %d)", uuid, type);
            synchronized (taskQueue) {
                if (taskQueue.isEmpty()) {
                    verbose("# Task queue is empty");
                    return;
                }
                QueuedTask qt = taskQueue.peek();
                verbose("# Pick one task {uuid: \"%s\", cmd: 0x%02X}", qt.uuid, qt.cmd);
                if (qt.callback != null) qt.callback.onFail(AlfredError.REQUEST_FAILED);
                runNextTask();
            }
        }
    };

    /**
     * The first registration for a command wins, and a later call with the same cmd keeps the
     * existing handler. All three handler methods lock on the registry object.
     */
    public final void registerHandler(byte cmd, ActionCallback handler) {
        CommandRegistry recordStore = this.recordStore;
        synchronized (recordStore) {
            if (recordStore.handlers.get(cmd) != null) {
                String.format("0x%02X", cmd);
            } else {
                recordStore.handlers.put(cmd, handler);
            }
        }
    }

    public final void clearHandlers() {
        CommandRegistry recordStore = this.recordStore;
        synchronized (recordStore) {
            recordStore.handlers.clear();
        }
    }

    public final void removeHandler(byte cmd) {
        CommandRegistry recordStore = this.recordStore;
        synchronized (recordStore) {
            recordStore.handlers.delete(cmd);
        }
    }

    /**
     * Copies the frame so later changes to the caller's array do not reach the queued task, and
     * takes the TSN from byte 1. An empty array leaves frame null and tsn 0, so send assigns a
     * fresh TSN. A timeoutMs of 0 means the task never times out.
     */
    public final void addWriteTask(byte cmd, byte[] bytes, long timeoutMs, UnlockCallback callback) {
        verbose("Adding WRITE-Task for 0x%02X with frame \"%s\"", cmd, AppUtils.bytesToHex(bytes));
        QueuedTask qt = new QueuedTask("0000ffe9-0000-1000-8000-00805f9b34fb", callback);
        qt.cmd = cmd;
        int len = bytes.length;
        if (len > 0) {
            byte[] frame = new byte[len];
            System.arraycopy(bytes, 0, frame, 0, len);
            qt.frame = frame;
            qt.tsn = bytes[0x01];
        }
        qt.timeoutMs = timeoutMs;
        super.addTask(qt);
    }

    /**
     * Advances the queue only when the head carries this cmd, whether or not it was sent, and does
     * not invoke the head's callback.
     */
    public final void removeBlockedTask(byte cmd) {
        synchronized (taskQueue) {
            verbose("# Checking blocked task ...");

            if (taskQueue.isEmpty()) {
                verbose("# Task queue is empty");
                return;
            }

            QueuedTask qt = taskQueue.peek();
            verbose("# Pick one task {uuid: \"%s\", cmd: 0x%02X}", qt.uuid, qt.cmd);
            if (qt.cmd != cmd) {
                verbose("# Current blocked task cmd is not 0x%02X, skip!", cmd);
                return;
            }
            runNextTask();
        }
    }
}
