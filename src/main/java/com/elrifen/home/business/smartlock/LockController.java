/*
 * Singleton that builds 16-byte payloads for lock commands and hands them to the inherited send
 * methods with the callbacks that report results. Plain commands use sendRequest, or
 * sendRequestWithTimeout when a positive timeout is given. Commands with a reply frame use
 * sendNotifyRequest, which pairs a RequestCallback for the write with a NotifyCallback for the
 * reply command. Authentication and binding both expect replies on command 8. The other smartlock
 * classes reach the shared lockManager, connector and transceiver through this controller.
 */
package com.elrifen.home.business.smartlock;

import android.text.TextUtils;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;
import com.elrifen.autounlock.BluetoothCharacteristicCallbackHandler;
import com.elrifen.autounlock.CallbackForwarder;
import com.elrifen.autounlock.NotifyFetchCallback;
import com.elrifen.autounlock.NotifyRecordsCallback;
import com.elrifen.autounlock.RecordsReadCallback;
import com.elrifen.autounlock.RecordsWriteCallback;
import com.elrifen.home.ui.kdslock.KdsLockRecordsActivity;
import com.elrifen.jni.common.ByteUtils;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Timer;

public final class LockController extends SmartLockBase {
    /**
     * Same double-checked lazy singleton as CommandRegistry, guarded by the class lock.
     */
    public static volatile LockController ourInstance = null;

    public boolean ready;
    public Timer timer;

    public final byte[] defaultCode = new byte[]{-1};

    /**
     * Drops the lock manager's handlers for commands 0x0C and 0x0F and its blocked task for 0x0C.
     * It is static, so it acts on whichever controller is passed.
     */
    public static void resetHandlers(LockController controller) {
        BleSmartLock lockManager = controller.lockManager;
        lockManager.removeHandler((byte) 0x0C);
        lockManager.removeHandler((byte) 0x0F);
        lockManager.removeBlockedTask((byte) 0x0C);
    }

    /**
     * True while the shared GATT link is connecting or connected.
     */
    public boolean isConnectBusy() {
        return lockManager.transceiver.state != 0;
    }

    public static LockController getInstance() {
        if (null == ourInstance) {
            synchronized (LockController.class) {
                if (null == ourInstance) {
                    ourInstance = new LockController();
                }
            }
        }
        return ourInstance;
    }

    public void addLockCodeWithTimeout(int code, int type, int slot, final Converter callback) {
        this.debug("Add lock code (userID %d, codes \"%s\", timeout %d) ...", type, null, slot);
        // code lands in payload byte 1, type in byte 2, and slot becomes the timeout. code 3, type
        // 0, slot 30 sends 01 03 00 00 … as command 3 with timeout 30; code 258 narrows to 2.
        byte packId = (byte) code;
        byte dataType = (byte) type;
        // no codes are passed here, so this never throws
        if (!TextUtils.isEmpty(null)) {
            throw new NullPointerException();
        }
        this.sendCodeCommand((byte) 1, packId, dataType, null, slot, callback);
    }

    public void addLockCode(int type, int code, String password, Converter<byte[], AlfredError> callback) {
        this.debug("Add lock code (userID %d, codes \"%s\") ...", code, "******");
        // A null or empty password sends no code bytes, and -1 selects plain sendRequest. A
        // password over 12 bytes overflows the 16-byte buffer, so the copy throws.
        this.sendCodeCommand((byte) 1, (byte) type, (byte) code, TextUtils.isEmpty(password) ? null : password.getBytes(), -1, callback);
    }

    public void sendCodeCommand(byte packId, byte code, byte dataType, byte[] codes, int timeout, Converter<byte[], AlfredError> callback) {
        byte[] buf = new byte[16];
        Arrays.fill(buf, (byte) 0);
        // Payload layout is packId, code, dataType, code length, then the code bytes, zero-padded;
        // every call goes out as command 3.
        buf[0] = packId;
        buf[1] = code;
        buf[2] = dataType;
        if (codes != null) {
            buf[3] = (byte) codes.length;
            System.arraycopy(codes, 0, buf, 4, codes.length);
        }
        // Zero or negative timeouts take sendRequest, so the -1 from addLockCode means no timeout.
        if (timeout > 0) {
            this.sendRequestWithTimeout((byte) 3, buf, timeout, callback);
        } else {
            this.sendRequest((byte) 3, buf, callback);
        }
    }

    public void readPlatformInfo() {
        BleSmartLock lockManager = this.lockManager;
        String error = "Illegal parameter!";
        BluetoothCharacteristicCallbackHandler transceiver = lockManager.transceiver;
        // Writes the value 1 to a fixed characteristic, which differs between TI and Cypress
        // devices; other platforms return without writing or reporting.
        switch (lockManager.device.platform) {
            case TI: {
                String uuid = "f000ffd1-0451-4000-b000-000000000000";
                byte[] value = {1};
                if (transceiver.gatt == null) {
                    error = "Transceiver is not working!";
                    break;
                }
                if (TextUtils.isEmpty(uuid)) {
                    break;
                }
                transceiver.writeValue(uuid, value);
                return;
            }
            case Cypress: {
                String uuid = "00002a06-0000-1000-8000-00805f9b34fb";
                byte[] value = {1};
                if (transceiver.gatt == null) {
                    error = "Transceiver is not working!";
                    break;
                }
                if (TextUtils.isEmpty(uuid)) {
                    break;
                }
                transceiver.writeValue(uuid, value);
                return;
            }
            default:
                return;
        }
        // Only a break reaches this line: a missing gatt reports "Transceiver is not working!",
        // and an empty UUID would keep "Illegal parameter!".
        transceiver.error(error);
    }

    public void checkBaseInfo(final Converter<byte[], AlfredError> callback) {
        this.debug("Checking lock base infomartion ...");
        byte[] data = new byte[16];
        Arrays.fill(data, (byte) 0);
        data[0] = 1;
        // Command 18 with payload byte 0 set to 1; the reply on command 18 goes unchanged to
        // onSucc, and failure of either the write or the reply goes to onFail.
        this.sendNotifyRequest((byte) 18, data, new RequestCallback() {
            @Override
            public void onRequestFailed(AlfredError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }

            @Override
            public void onRequestSucceeded() {

            }
        }, (byte) 18, new NotifyCallback() {
            @Override
            public void onError(AlfredError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }

            @Override
            public void onData(byte[] data) {
                if (callback != null) {
                    callback.onSucc(data);
                }
            }
        });
    }

    public void checkParamInfo(final Converter callback) {
        // -125 is the signed byte form of 0x83 and is the only parameter id this method requests.
        byte paramId = -125;
        this.debug("Checking lock parameter %d infomartion ...", paramId);
        byte[] data = new byte[16];
        Arrays.fill(data, (byte) 0);
        data[0] = paramId;
        // Request and reply both use command 23, and both wrappers report to the same Converter.
        this.sendNotifyRequest((byte) 23, data, (new ParamInfoErrorCallback(this, callback)), (byte) 23, new ParamInfoResultCallback(this, callback));
    }

    public void authenticate(byte[] initCode, final Converter<byte[], AlfredError> callback) {
        this.debug("Authentication request ...");
        byte[] data = new byte[16];
        Arrays.fill(data, (byte) 0);
        // initCode is zero-padded to 16 bytes; more than 16 makes arraycopy throw. The command 8
        // reply is checked by AuthResponseCallback, which hands the session token to the callback.
        System.arraycopy(initCode, 0, data, 0, initCode.length);
        this.sendNotifyRequest((byte) 1, data, new RequestCallback() {
            @Override
            public void onRequestFailed(AlfredError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }

            @Override
            public void onRequestSucceeded() {
            }
        }, (byte) 8, new AuthResponseCallback(this, callback));
    }

    public void bindApp(String adminCode, final Converter<byte[], AlfredError> callback) {
        this.trace("APP binding request with admin codes \"%s\"", "******");
        byte[] adminCodeB = adminCode.getBytes();
        byte[] data = new byte[16];
        Arrays.fill(data, (byte) 0);
        // Payload is the admin code length, the admin code, then as many characters of a random
        // 32-character hex token as fit. A 6-byte admin code leaves 16 − 7 = 9 bytes for the first
        // 9 token characters; over 15 bytes, the copy throws.
        data[0] = (byte) adminCodeB.length;
        System.arraycopy(adminCodeB, 0, data, 1, adminCodeB.length);
        byte[] seed = new byte[16];
        new SecureRandom().nextBytes(seed);
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        // the token stays empty if MD5 is unavailable
        String token = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(seed);
            byte[] hash = digest.digest();
            char[] hex = new char[32];
            int pos = 0;
            for (int i = 0; i < 16; i++) {
                byte b = hash[i];
                // Each hash byte becomes two lowercase hex digits, high nibble first. The mask
                // removes the sign-extended bits, so byte -1 yields "ff".
                hex[pos++] = hexDigits[b >>> 4 & 0xf];
                hex[pos++] = hexDigits[b & 0xf];
            }
            token = new String(hex);
        } catch (Exception e) {
        }
        System.arraycopy(token.getBytes(), 0, data, 1 + adminCodeB.length, data.length - (1 + adminCodeB.length));
        this.sendNotifyRequest((byte) 19, data, new RequestCallback() {
            @Override
            public void onRequestFailed(AlfredError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }

            @Override
            public void onRequestSucceeded() {

            }
        }, (byte) 8, new BindResponseCallback(this, callback));
    }

    public void setTime(long timeSeconds, Converter<byte[], AlfredError> callback) {
        this.debug("Set time seconds " + timeSeconds);
        // Integer.SIZE / Byte.SIZE is 4, so only the first four bytes of the longToBytes array are
        // sent.
        byte[] timeBuf = new byte[(Integer.SIZE / Byte.SIZE)];
        Arrays.fill(timeBuf, (byte) 0);
        System.arraycopy(ByteUtils.longToBytes(timeSeconds), 0, timeBuf, 0, timeBuf.length);
        sendValueCommand((byte) 3, timeBuf, callback);
    }

    public void setAwayMode2(boolean enabled, Converter<byte[], AlfredError> callback) {
        this.debug("Set away mode " + enabled);
        // The value is inverted here: enabled sends 0 and disabled sends 1, the reverse of
        // setPowerSaveMode.
        byte value = (byte) (!enabled ? 1 : 0);
        sendValueCommand((byte) 6, new byte[]{ value }, callback);
    }

    public void setPowerSaveMode(boolean enabled, Converter<byte[], AlfredError> callback) {
        this.debug("Set power save mode " + enabled);
        byte value = (byte) (enabled ? 1 : 0);
        sendValueCommand((byte) 7, new byte[]{ value }, callback);
    }

    public void sendValueCommand(byte cmdId, byte[] value, Converter<byte[], AlfredError> callback) {
        byte[] data = new byte[16];
        Arrays.fill(data, (byte) 0);
        // Every value command goes out as command 6 with payload cmdId, value length, then the
        // value bytes. Values over 14 bytes do not fit after the two header bytes, so arraycopy
        // throws.
        data[0] = cmdId;
        data[1] = (byte) value.length;
        System.arraycopy(value, 0, data, 2, value.length);
        this.sendRequest((byte) 6, data, callback);
    }

    public void deleteSchedule(int scheduleType, int id, int codeType, final Converter<byte[], AlfredError> callback) {
        this.debug("Delete lock schedule {scheduleType: 0x%02X, id: %d, codeType: %d} ...", scheduleType, id, codeType);
        byte command;

        byte[] data = new byte[16];
        data[0] = (byte) id;
        data[1] = (byte) codeType;

        // Only schedule types 0x02 and 0x03 are accepted, mapped to commands 13 and 16 with
        // payload id, codeType, then zeros. Any other type fails the callback with
        // REQUEST_ILLEGAL_PARAMETER and sends nothing.
        switch (scheduleType) {
            case 0x02:
                command = 13;
                break;
            case 0x03:
                command = 16;
                break;
            default:
                callback.onFail(AlfredError.REQUEST_ILLEGAL_PARAMETER);
                return;
        }
        this.sendRequest(command, data, callback);
    }

    public void readCharacteristic(String uuid, Converter<byte[], AlfredError> callback) {
        // A null or empty UUID fails at once without queuing anything; otherwise the queued read
        // reports through a CallbackForwarder wrapping the callback.
        if (TextUtils.isEmpty(uuid)) {
            this.warn("Illegal UUID!");
            callback.onFail(AlfredError.REQUEST_ILLEGAL_PARAMETER);
            return;
        }
        CallbackForwarder forwarder = (new CallbackForwarder(callback));
        BleSmartLock lockManager = this.lockManager;
        lockManager.verbose("Adding READ-Task for %s", uuid);
        lockManager.addTask(lockManager.new QueuedTask(uuid, forwarder));
    }

    /**
     * Sends a command whose payload is shorter than 16 bytes; the rest of the payload is zero.
     */
    public void sendCommand(byte command, byte[] payload, Converter callback) {
        byte[] data = new byte[16];
        // A payload over 16 bytes makes arraycopy throw.
        System.arraycopy(payload, 0, data, 0, payload.length);
        this.sendRequest(command, data, callback);
    }

    /**
     * Inquires the records the lock keeps (command 4). The lock answers with command 4 frames, each
     * handed to the callback until the caller drops the handler; a failed request drops it here.
     */
    public void inquireRecords(KdsLockRecordsActivity.LockRecordCallback callback) {
        this.debug("Inquire lock records ...");
        // The handler is registered before the request is sent, so record frames that come right
        // after the write already have a handler.
        lockManager.registerHandler((byte) 4, new NotifyFetchCallback(this, callback));
        this.sendRequest((byte) 4, new byte[16], new RecordsReadCallback(this, callback));
    }

    /**
     * ML2 form of inquireRecords: command 25 and its frames.
     */
    public void getRecords(KdsLockRecordsActivity.LockRecordCallbackML2 callback) {
        this.debug("Get lock records ...");
        // Same order as inquireRecords: register the frame handler first, then send.
        lockManager.registerHandler((byte) 25, new NotifyRecordsCallback(this, callback));
        this.sendRequest((byte) 25, new byte[16], new RecordsWriteCallback(this, callback));
    }

    public void readRegister(byte register, Converter callback) {
        byte[] data = new byte[16];
        Arrays.fill(data, (byte) 0);
        // Payload is the register byte, 4, 0, then zeros, sent as command 2.
        data[0] = register;
        data[1] = 4;
        data[2] = 0;
        this.sendRequest((byte) 2, data, callback);
    }
}
