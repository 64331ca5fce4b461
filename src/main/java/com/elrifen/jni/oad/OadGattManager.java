/*
 * Runs the lock side of an over-the-air firmware update as a GATT client. Service discovery caches
 * the OAD identify, block and control characteristics and turns on their notifications.
 * Notifications on those characteristics then drive the OadSession held in oadSession, with each
 * one acting only at the session step it belongs to. Writes addressed by UUID string go to the
 * cached characteristics or fall back to GattTransceiver. A separate notification path checks a
 * key report with SessionKeyAuthenticator and answers firmwareCallback. onConnected2 drops a
 * connection whose discovery set illegalServices, and onDisconnected clears the per-connection
 * state.
 */
package com.elrifen.jni.oad;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.SystemClock;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.business.smartlock.LockConnection;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.RetOAD;
import com.elrifen.jni.async.ResultCallback;
import com.elrifen.jni.common.ByteUtils;
import com.elrifen.jni.bluetooth.GattTransceiver;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.autounlock.LockInfo;
import com.elrifen.autounlock.SessionKeyAuthenticator;
import com.elrifen.jni.util.AppUtils;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * GATT client driving the TI OAD firmware update of a lock.
 */
public final class OadGattManager extends GattTransceiver implements LockConnection {
    public static volatile OadGattManager instance;
    /**
     * Authenticator taken from getInstance when the manager is built; onDisconnected clears its
     * state on every disconnect.
     */
    public final SessionKeyAuthenticator crypto = SessionKeyAuthenticator.getInstance();

    /**
     * Cached OAD characteristics, set during service discovery and nulled on disconnect;
     * writeValue refuses a write while the matching one is null.
     */
    public BluetoothGattCharacteristic identifyChar;
    public BluetoothGattCharacteristic blockChar;
    public BluetoothGattCharacteristic controlChar;

    /**
     * Lock this connection belongs to; isLockReachable compares its did and every listener event
     * passes it along.
     */
    public LockInfo device;
    /**
     * Answered after a key report is checked: onSucc(null) when authentication passes,
     * onFail(INTERNAL_ERROR) otherwise, and nothing when it is null.
     */
    public ResultCallback<Void, AlfredError> firmwareCallback;
    /**
     * Active update session, cast to OadSession by the handlers; identify and control
     * notifications are ignored while it is null.
     */
    public OadCallback oadSession;
    /**
     * Receives status, pairing-check and disconnect events; set to null right after onDisconnected
     * reports to it.
     */
    public LockConnectionListener listener;

    /**
     * Set when the OAD reset service is found or an OAD characteristic is missing; checked in
     * onConnected2.
     */
    public boolean illegalServices;

    /**
     * Write completions are ignored; in this class the session advances only on notifications and
     * MTU changes.
     */
    @Override
    public final void onCharacteristicWrite2(BluetoothGattCharacteristic characteristic, int status) {
    }

    /**
     * Read completions are ignored as well.
     */
    @Override
    public final void onCharacteristicRead2(BluetoothGattCharacteristic characteristic, int status) {
    }

    /**
     * The MTU change of step 3 is done, whatever its outcome: the session advances.
     */
    @Override
    public final void onMtuChanged2() {
        // Without a session no update is running, so the MTU change advances nothing.
        if (oadSession != null) {
            ((OadSession) oadSession).postSuccess();
        }
    }

    @Override
    public final void onCharacteristicChanged2(BluetoothGattCharacteristic characteristic) {
        // Dispatches on the characteristic UUID, which UUID.toString renders in lowercase to match
        // these literals; other characteristics are ignored.
        switch (characteristic.getUuid().toString()) {
            case "0000ffe4-0000-1000-8000-00805f9b34fb": {
                final byte[] notifyBytes = characteristic.getValue();
                // Only a report of at least 20 bytes with 0x08 at index 3 is handled, and any
                // other report is dropped silently. Bytes 4 to 19 form the 16-byte value passed to
                // authenticate.
                if (notifyBytes != null && notifyBytes.length >= 20 && notifyBytes[3] == 0x08) {
                    trace("Recive encryption key report");
                    // The reply on ffe9 carries byte 1 of the report, converted by
                    // ByteUtils.toBytes, and is written before authentication runs.
                    writeValue("0000ffe9-0000-1000-8000-00805f9b34fb", ByteUtils.toBytes(notifyBytes[1]));
                    byte[] digest = new byte[16];
                    System.arraycopy(notifyBytes, 4, digest, 0, 16);
                    // The result is reported only through firmwareCallback, so it is lost if no
                    // callback is set.
                    if (crypto.authenticate(digest)) {
                        if (firmwareCallback != null) {
                            firmwareCallback.onSucc(null);
                        }
                    } else {
                        if (firmwareCallback != null) {
                            firmwareCallback.onFail(AlfredError.INTERNAL_ERROR);
                        }
                    }
                }
                break;
            }
            case "f000ffc1-0451-4000-b000-000000000000": {
                // Identify notifications carry an OAD status in byte 0. Any status other than
                // success fails the session at whatever step it is in.
                if (oadSession != null) {
                    byte[] identifyBytes = characteristic.getValue();
                    if (identifyBytes == null || identifyBytes.length < 1) {
                        break;
                    }
                    OadSession session = (OadSession) oadSession;
                    RetOAD ret = RetOAD.valueFrom(identifyBytes[0]);
                    if (ret != RetOAD.OAD_SUCCESS) {
                        session.postError(ret.toDescription());
                    } else {
                        int step = session.step;
                        // A success status advances the session only during step 5; at other steps
                        // it is just logged.
                        if (step == 5) {
                            session.LOGI("# Step5. Image identify notification");
                            session.postSuccess();
                        } else {
                            session.LOGI("Now is Step%d, image identify notification should not enter into this branch!!",
                                    step);
                        }
                    }
                }
                break;
            }
            // Control notifications carry the command in byte 0. Each command checks its own
            // minimum length before it reads further bytes, and a short packet is logged and
            // skipped.
            case "f000ffc5-0451-4000-b000-000000000000": {
                if (oadSession != null) {
                    byte[] controlBytes = characteristic.getValue();
                    if (controlBytes == null || controlBytes.length < 1) {
                        break;
                    }
                    OadSession session = (OadSession) oadSession;
                    byte command = controlBytes[0];
                    switch (command) {
                        case 0x01: {
                            int step = session.step;
                            // Block size reply, acted on only in step 4; bytes 1 and 2 hold the
                            // size.
                            if (step == 4) {
                                session.LOGI("# Check block size notification");
                                if (controlBytes.length < 3) {
                                    session.LOGW("Block size notification too short, skip!");
                                    break;
                                }
                                byte[] sizeBytes = new byte[2];
                                System.arraycopy(controlBytes, 1, sizeBytes, 0, 2);
                                // Masking with 0xFFFF reads the two bytes as unsigned, so a pair
                                // that decodes to short -1 becomes 65535 instead of a negative
                                // size.
                                int blockSize = AppUtils.bytesToShort(sizeBytes) & 0xFFFF;
                                // Each block gives up 4 bytes to non-image data. A size of 4 would
                                // make payloadSize zero and the division below fail, and a smaller
                                // size would make it negative, so both fail the session.
                                if (blockSize <= 4) {
                                    session.LOGE("# Invalid block size %d", blockSize);
                                    session.postError("Invalid block size");
                                    break;
                                }
                                OadImage image = session.image;
                                image.blockSize = blockSize;
                                // usable image bytes per block
                                int payloadSize = image.blockSize - 4;
                                byte[] data = image.bytes;
                                // Ceiling division. For example, a 1000-byte image with blockSize
                                // 244 gives a payload of 240, and 1000 / 240 = 4 with remainder
                                // 40, so blockCount becomes 5.
                                image.blockCount = data.length / payloadSize;
                                if (data.length % payloadSize != 0) {
                                    image.blockCount++;
                                }
                                session.LOGI("# We got block size %dbytes, split %dparts", session.image.blockSize,
                                        session.image.blockCount);
                                session.postSuccess();
                            } else {
                                session.LOGW("Now is Step%d, get block size notification should not enter into this branch!!",
                                        step);
                            }
                            break;
                        }
                        // Enable-new-image reply, with the status in byte 1. Success at step 8
                        // only logs and does not advance the session. Any other status fails the
                        // session at any step.
                        case 0x04: {
                            if (controlBytes.length < 2) {
                                session.LOGW("Command 0x%02X notification too short, skip!", command);
                                break;
                            }
                            RetOAD ret = RetOAD.valueFrom(controlBytes[1]);
                            switch (ret) {
                                case OAD_SUCCESS: {
                                    int step = session.step;
                                    if (step == 8) {
                                        session.LOGI("# Enable new image notification success");
                                        session.LOGI("# Waiting device reboot ...");
                                        break;
                                    }
                                    session.LOGW("Now is Step%d, enable new image notification should not enter into this branch!!",
                                            step);
                                    break;
                                }
                                default:
                                    session.LOGE("# Enable new image notification failed!(0x%02X)", ret.toCode());
                                    session.postError(ret.toDescription());
                                    break;
                            }
                            break;
                        }
                        // Block request reply: byte 1 is the status, and on success bytes 2 to 5
                        // hold the block number the lock wants next.
                        case 0x12: {
                            if (controlBytes.length < 2) {
                                session.LOGW("Command 0x%02X notification too short, skip!", command);
                                break;
                            }
                            RetOAD ret = RetOAD.valueFrom(controlBytes[1]);
                            switch (ret) {
                                case OAD_SUCCESS: {
                                    if (controlBytes.length < 6) {
                                        session.LOGW("Command 0x%02X notification too short, skip!", command);
                                        break;
                                    }
                                    byte[] blockBytes = new byte[4];
                                    System.arraycopy(controlBytes, 2, blockBytes, 0, 4);
                                    int block = AppUtils.bytesToInt(blockBytes);
                                    int step = session.step;
                                    // At step 6 the first request starts the transfer. It records
                                    // the block and the start time for the duration log, posts
                                    // ProgressTask only when session.started is set, and advances
                                    // the session in either case.
                                    if (step == 6) {
                                        session.LOGI("# Start OAD progress notification success");
                                        session.image.currentBlock = block;
                                        session.LOGI("# Sending block start!");
                                        session.blockSendTime = SystemClock.elapsedRealtime();
                                        if (session.started) {
                                            BaseTaskObject.postTask(new ProgressTask(session));
                                        }
                                        session.postSuccess();
                                        break;
                                    }
                                    // At step 7 each request beyond currentBlock stores it and
                                    // posts sendBlockTask, so duplicate notifications never resend
                                    // a block. For example, with currentBlock 12 a request for 12
                                    // is skipped and a request for 13 is sent.
                                    if (step == 7) {
                                        OadImage image = session.image;
                                        if (block <= image.currentBlock) {
                                            session.LOGW("# The requested block No.%d has been sent, skip!", block);
                                            break;
                                        }
                                        image.currentBlock = block;
                                        BaseTaskObject.postTask(session.sendBlockTask);
                                        break;
                                    }
                                    session.LOGW("Now is Step%d, sending block notification should not enter into this branch!!",
                                            step);
                                    break;
                                }
                                // Download complete. At step 7 it logs the whole seconds elapsed
                                // since blockSendTime, then resets that timer and the retry count.
                                case OAD_DL_COMPLETE: {
                                    int step = session.step;
                                    if (step == 7) {
                                        session.LOGI("# Sending block notification completed");
                                        session.LOGI("# Sending block taken %d seconds",
                                                (SystemClock.elapsedRealtime() - session.blockSendTime) / 1000L);
                                        session.blockSendTime = 0L;
                                        session.blockRetries = 0;
                                        // With updateInfo set, the update runs in two stages. The
                                        // first completion marks the stack image burnt and loads
                                        // the normal image into session.image for the next round.
                                        // The second completion marks the normal image burnt. A
                                        // completion with both already burnt is only logged.
                                        if (session.updateInfo != null) {
                                            session.LOGI("# We are in stack update mode");
                                            if (session.updateInfo.getStack().isBurnt()) {
                                                session.LOGI("# Stack firmware was burnt");
                                                if (session.updateInfo.getNormal().isBurnt()) {
                                                    session.LOGE("WTF?!");
                                                } else {
                                                    session.LOGI("# Normal firmware burned successfully!");
                                                    session.updateInfo.getNormal().setBurnt(true);
                                                }
                                            } else {
                                                session.LOGI("# Stack firmware burned successfully!");
                                                session.updateInfo.getStack().setBurnt(true);
                                                session.LOGI("# After reboot, we will update normal firmware");
                                                // The path comes from ApiHolder.getDownloadFilePath
                                                // for the normal image's file; OadImage leaves bytes
                                                // empty if that file does not exist.
                                                File file = new File(ApiHolder.getDownloadFilePath(session.updateInfo.getNormal().getFile()));
                                                session.LOGI("# Total %dbytes", file.length());
                                                (session.image = new OadImage(file)).dumpHeader();
                                            }
                                        }
                                        // The session advances after every completion at step 7,
                                        // whether single-stage or either stage.
                                        session.postSuccess();
                                        break;
                                    }
                                    session.LOGW("Now is Step%d, block write notification should not enter into this branch!!",
                                            step);
                                    break;
                                }
                                // Any other status fails the session.
                                default:
                                    session.LOGE("# Sending block notification failed!(0x%02X)", ret.toCode());
                                    session.postError(ret.toDescription());
                                    break;
                            }
                            break;
                        }
                        // Unknown commands are logged and ignored.
                        default:
                            session.LOGW("Unsupported command 0x%02X, skip!", command);
                            break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void onServiceDiscovered(BluetoothGattService service) {
        // Called for each discovered service. Only the OAD service and the OAD reset service are
        // acted on; any other service returns without touching illegalServices.
        switch (service.getUuid().toString()) {
            // Each failure below breaks out of the switch and so sets illegalServices; only full
            // success reaches the return.
            case "f000ffc0-0451-4000-b000-000000000000":  // SERVICE_UUID_TI_OAD
                identifyChar = service.getCharacteristic(UUID.fromString("f000ffc1-0451-4000-b000-000000000000"));
                if (identifyChar == null) {
                    error("SERVICE_UUID_TI_OAD missing characteristic %s!", "f000ffc1-0451-4000-b000-000000000000");
                    break;
                }
                // Notifications are enabled on the local side first, then by queueing a write of
                // ENABLE_NOTIFICATION_VALUE to the client characteristic configuration descriptor.
                if (!gatt.setCharacteristicNotification(identifyChar, true)) {
                    error("enable notification CHARACTERISTIC_UUID_TI_OAD_IMAGE_IDENTIFY failed!");
                    break;
                }
                BluetoothGattDescriptor identifyDesc = identifyChar.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                // A missing descriptor is not treated as an error; only the descriptor write is
                // left out.
                if (identifyDesc != null) {
                    identifyDesc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    ConcurrentLinkedQueue<BluetoothGattDescriptor> queue = descriptorQueue;
                    synchronized (queue) {
                        queue.add(identifyDesc);
                    }
                }
                // The block characteristic gets no notification setup; in this class it is only
                // written through writeValue.
                blockChar = service.getCharacteristic(UUID.fromString("f000ffc2-0451-4000-b000-000000000000"));
                if (blockChar == null) {
                    error("SERVICE_UUID_TI_OAD missing characteristic %s!", "f000ffc2-0451-4000-b000-000000000000");
                    break;
                }
                controlChar = service.getCharacteristic(UUID.fromString("f000ffc5-0451-4000-b000-000000000000"));
                if (controlChar == null) {
                    error("SERVICE_UUID_TI_OAD missing characteristic %s!", "f000ffc5-0451-4000-b000-000000000000");
                    break;
                }

                if (!gatt.setCharacteristicNotification(controlChar, true)) {
                    error("enable notification CHARACTERISTIC_UUID_TI_OAD_CONTROL failed!");
                    break;
                }

                BluetoothGattDescriptor controlDesc = controlChar.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                if (controlDesc != null) {
                    controlDesc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    enqueueDescriptor(controlDesc);
                }
                return;
            // Finding the reset service is logged as a failure and, through the break, sets
            // illegalServices.
            case "f000ffd0-0451-4000-b000-000000000000":  // SERVICE_UUID_TI_OAD_RESET
                error("OAD Reset failed!");
                break;
            default:
                return;
        }
        // Reached only through a break above; onConnected2 then disconnects.
        illegalServices = true;
    }

    @Override
    public final boolean writeValue(String uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic;
        // Routes the three OAD UUIDs to their cached characteristics and returns false if
        // discovery has not set one. Any other UUID goes to GattTransceiver.
        switch (uuid) {
            case "f000ffc1-0451-4000-b000-000000000000":
                characteristic = identifyChar;
                if (characteristic == null) {
                    error("\"%s\" was not properly initialized!", uuid);
                    return false;
                }
                characteristic.setValue(value);
                final boolean ok = write(identifyChar);
                trace("Write to \"%s\" %s", uuid, ok ? "success" : "failed!");
                return ok;
            case "f000ffc2-0451-4000-b000-000000000000":
                characteristic = blockChar;
                if (characteristic == null) {
                    error("\"%s\" was not properly initialized!", uuid);
                    return false;
                }
                characteristic.setValue(value);
                // Block writes return write's result without tracing it, unlike the identify and
                // control writes.
                return write(blockChar);
            case "f000ffc5-0451-4000-b000-000000000000":
                characteristic = controlChar;
                if (characteristic == null) {
                    error("\"%s\" was not properly initialized!", uuid);
                    return false;
                }
                characteristic.setValue(value);
                final boolean ok2 = write(controlChar);
                trace("Write to \"%s\" %s", uuid, ok2 ? "success" : "failed!");
                return ok2;

            default:
                return super.writeValue(uuid, value);
        }
    }

    @Override
    public final void onServicesDiscovered() {
    }

    @Override
    public final void onConnected2() {
        // Set during discovery by a missing OAD characteristic, a failed notification setup, or
        // the reset service.
        if (illegalServices) {
            error("Illegal Bluetooth services!");
            disconnect();
            return;
        }

        // A ready link that still lacks the write or notify characteristic is reported as a status
        // change instead of a pairing check. When isReady() is false, the pairing check still
        // runs.
        boolean incomplete = isReady() &&
                (writeCharacteristic == null || notifyCharacteristic == null);
        if (incomplete) {
            if (listener != null) {
                listener.onStatusChanged(device);
            }
            return;
        }

        if (listener != null) {
            listener.onPairingCheck(device);
        }
    }

    @Override
    public final boolean isLockReachable(String did) {
        // True only when a device is set, its did matches, and the link is ready. A null argument
        // gives false because equals is called on the stored did.
        return device != null && device.did.equals(did) && isReady();
    }

    @Override
    public final void onDisconnected() {
        // Clearing these lets the next connection rediscover characteristics and start with no
        // stale session, callback or illegal-service flag.
        controlChar = blockChar = identifyChar = null;
        illegalServices = false;
        crypto.clear();
        firmwareCallback = null;
        oadSession = null;
        // The listener is told before it is dropped, and device is nulled last so the callback
        // still receives it.
        if (listener != null) {
            listener.onDisconnected(device);
            listener = null;
        }
        device = null;
    }
}
