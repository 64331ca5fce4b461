/*
 * Drives a Bluetooth LE lock link used for a key exchange and for firmware updates over a vendor
 * OTA service. Service discovery looks up the OTA characteristic and queues a write that turns on
 * its notifications. onConnected2 then either disconnects or reports the device as ready.
 * Notifications arrive by characteristic: a key report is passed to the authenticator and the
 * outcome goes to resultCallback, while OTA responses are parsed into a StatusCode that moves the
 * OtaUpdateTask held in stateListener through steps 4 to 8. onDisconnected clears all
 * per-connection state so the next connection starts fresh.
 */
package com.elrifen.home.business.smartlock.cypress;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.SystemClock;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.business.smartlock.LockConnection;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;
import com.elrifen.autounlock.LockInfo;
import com.elrifen.autounlock.SessionKeyAuthenticator;
import com.elrifen.jni.bluetooth.GattTransceiver;
import com.elrifen.jni.common.ByteUtils;
import com.elrifen.jni.firmware.ScheduledRetryTask;
import com.elrifen.jni.util.AppUtils;

import java.util.Arrays;
import java.util.UUID;

public final class CypressOtaHandler extends GattTransceiver implements CypressOtaHost {

    /**
     * Shared authenticator instance: key reports are checked against it, and onDisconnected clears
     * it so a later session does not reuse its state.
     */
    public final SessionKeyAuthenticator cryptoHelper = SessionKeyAuthenticator.getInstance();
    public LockInfo device;
    public LockConnection.LockConnectionListener callback;
    /**
     * Null until the OTA service has been discovered, and null again after a disconnect;
     * sendOtaCommand and writeValue write through it.
     */
    public BluetoothGattCharacteristic otaCharacteristic;

    /**
     * Receives the outcome of the key exchange: onSucc for an accepted key, or onFail with
     * INTERNAL_ERROR for a short or rejected report.
     */
    public Converter<Void, AlfredError> resultCallback;
    /**
     * Whenever this is non-null it is cast to OtaUpdateTask in onCharacteristicChanged2 and
     * onMtuChanged2, so any other implementation placed here throws ClassCastException.
     */
    public CypressOtaHost.CypressOtaListener stateListener;
    /**
     * Set during discovery when the OTA characteristic is missing or its notifications cannot be
     * enabled; onConnected2 reads it and onDisconnected resets it.
     */
    public boolean invalidServices;

    public CypressOtaHandler() {
    }

    // %% - - - - - - - - - - - - - - - - - - - - -
    //                 SINGLETON
    // - - - - - - - - - - - - - - - - - - - - - %%

    public static volatile CypressOtaHandler instance;


    // %% - - - - - - - - - - - - - - - - - - - - -
    //                   SERVICES
    // - - - - - - - - - - - - - - - - - - - - - %%

    @Override
    public final void onServiceDiscovered(BluetoothGattService service) {

        String serviceUUID = service.getUuid().toString();

        // Only the OTA service is handled; every other service UUID reaches the empty default and
        // is ignored.
        switch (serviceUUID) {
            case "00060000-f8ce-11e4-abf4-0002a5d5c51b":

                otaCharacteristic = service.getCharacteristic(UUID.fromString("00060001-f8ce-11e4-abf4-0002a5d5c51b"));
                if (otaCharacteristic == null) {
                    error("SERVICE_UUID_CYPRESS_OTA missing characteristic %s!", "00060001-f8ce-11e4-abf4-0002a5d5c51b");
                    invalidServices = true;
                } else {
                    // The descriptor write is only queued here; the base connection is expected to
                    // drain descriptorQueue, and notifications arrive only after the CCCD is
                    // written.
                    if (gatt.setCharacteristicNotification(otaCharacteristic, true)) {
                        // 0x2902 is the standard Client Characteristic Configuration descriptor;
                        // if it is absent, nothing is queued, and the service still counts as
                        // valid.
                        BluetoothGattDescriptor clientConfig = otaCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                        if (clientConfig != null) {
                            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            synchronized (descriptorQueue) {
                                descriptorQueue.add(clientConfig);
                            }
                        }
                    } else {
                        error("enable notification CHARACTERISTIC_UUID_CYPRESS_OTA failed!");
                        invalidServices = true;
                    }
                }
            default:
        }
    }

    @Override
    public final void onServicesDiscovered() {
    }

    @Override
    public final void onConnected2() {
        // The invalid flag is checked first; a null otaCharacteristic without that flag means the
        // OTA service was never discovered at all.
        if (invalidServices) {
            // Invalid services found!
            error("Illegal Bluetooth services!");
            disconnect();
        } else if (null == otaCharacteristic) {
            // Missing services!
            error("Missing Bluetooth service!");
            disconnect();
        } else {
            // Valid main services found
            if (null != callback) {
                callback.onStatusChanged(device);
            }
        }

    }

    // %% - - - - - - - - - - - - - - - - - - - - -
    //                 CALLBACKS
    // - - - - - - - - - - - - - - - - - - - - - %%

    @Override
    public final void onCharacteristicChanged2(BluetoothGattCharacteristic characteristic) {
        String charUUID = characteristic.getUuid().toString();
        switch (charUUID) {
            case "0000ffe4-0000-1000-8000-00805f9b34fb":
                byte[] value = characteristic.getValue();
                // Byte 3 holds the command, so a report needs at least 4 bytes; shorter reports
                // are dropped without a reply.
                if (value == null || value.length < 4) {
                    break;
                }

                byte[] decode;
                byte command = value[3];

                switch (command) {
                    case 8:
                        trace("Recive encryption key report");

                        // The reply is built from byte 1 of the report and is written before the
                        // length check, so it is sent even when the report then fails as too
                        // short.
                        writeValue("0000ffe9-0000-1000-8000-00805f9b34fb", ByteUtils.toBytes(value[1]));

                        // The report needs 4 header bytes plus a 16-byte key, so at least 20
                        // bytes; the key is bytes 4 to 19.
                        if (value.length < 4 + 16) {
                            // Key report too short
                            if (null != resultCallback) {
                                resultCallback.onFail(AlfredError.INTERNAL_ERROR);
                            }
                            break;
                        }

                        decode = new byte[16];
                        System.arraycopy(value, 4, decode, 0, 16);

                        if (cryptoHelper.authenticate(decode)) {
                            // Key exchange success!
                            if (null != resultCallback) {
                                resultCallback.onSucc(null);
                            }

                        } else {
                            // Key exchange failed!
                            if (null != resultCallback) {
                                resultCallback.onFail(AlfredError.INTERNAL_ERROR);
                            }
                        }
                        break;

                    // Other reports are ignored.
                    default:
                        break;
                }

                break;

            case "00060001-f8ce-11e4-abf4-0002a5d5c51b":
                if (null != stateListener) {
                    // We're in OTA mode
                    byte[] response = characteristic.getValue();
                    // Each handled step either advances the process and returns, or breaks with a
                    // reason and falls through to the failure path after the switch; any other
                    // step returns without a change.
                    OtaUpdateTask process = (OtaUpdateTask) stateListener;
                    StatusCode code = StatusCode.fromResponse(response);
                    String reason = code.toDescription();
                    switch (process.step) {
                        case 4:
                            if (code == StatusCode.CASE_SUCCESS) {
                                // The response carries the silicon id (4 bytes) and revision (1 byte)
                                byte[] siliconId;
                                // The silicon id is bytes 4 to 7, so a response needs 8 bytes; a
                                // shorter one gives an empty array, which matches only an empty
                                // header id.
                                if (response != null && 8 <= response.length) {
                                    siliconId = new byte[4];
                                    System.arraycopy(response, 4, siliconId, 0, 4);
                                } else {
                                    siliconId = new byte[0];
                                }
                                if (!Arrays.equals(siliconId, process.firmwareImage.header.siliconId)) {
                                    reason = AppUtils.getString(R.string.ota_return_error_siliconId_missmatch);
                                    break;
                                }
                                byte[] siliconRev;
                                if (response != null && 9 <= response.length) {
                                    siliconRev = new byte[1];
                                    System.arraycopy(response, 8, siliconRev, 0, 1);
                                } else {
                                    siliconRev = new byte[0];
                                }
                                // The revision is byte 8, so a response needs 9 bytes; a missing
                                // byte counts as a mismatch.
                                if (siliconRev.length == 0 || siliconRev[0] != process.firmwareImage.header.revision) {
                                    reason = AppUtils.getString(R.string.ota_return_error_siliconRev_missmatch);
                                    break;
                                }
                                process.nextStep();
                                return;
                            }
                            break;
                        case 5:
                            if (code == StatusCode.CASE_SUCCESS) {
                                process.nextStep();
                                process.LOGI("# Sending block start!");
                                // The start time is recorded before the block-sending task is
                                // posted.
                                process.blockStartTime = SystemClock.elapsedRealtime();
                                BaseTaskObject.postTask(new ScheduledRetryTask(process));
                                return;
                            }
                            break;
                        // Each successful row response posts sendBlockTask again to send the next
                        // row; on a failure, any pending post is removed before the process fails.
                        case 6: {
                            Runnable sendRowTask = process.sendBlockTask;
                            if (code == StatusCode.CASE_SUCCESS) {
                                BaseTaskObject.postTask(sendRowTask);
                                return;
                            }
                            BaseTaskObject.removePostTask(sendRowTask);
                            break;
                        }
                        case 7:
                            if (code == StatusCode.CASE_SUCCESS) {
                                // The verify flag is byte 4 and defaults to 0, so a response
                                // shorter than 5 bytes counts as a failed verify; only the value 1
                                // passes.
                                int verifyResult = 0;
                                if (response != null && 5 <= response.length) {
                                    verifyResult = response[4] & 0xff;
                                }
                                if (verifyResult == 1) {
                                    process.nextStep();
                                    return;
                                }
                                // The specific verify text replaces the status description only
                                // when the status itself was success.
                                reason = AppUtils.getString(R.string.ota_return_error_verify_application);
                            }
                            break;
                        case 8:
                            if (code == StatusCode.CASE_SUCCESS) {
                                process.LOGI("# Successfully exited Bootloader Mode, we will disconnect device immediately ...");
                                // The reconnect counter starts from 0 for the reboot that follows
                                // this disconnect.
                                process.reconnectAttempts = 0;
                                // This step does not call nextStep; instead it posts the reconnect
                                // task for the lock's reboot.
                                BaseTaskObject.postTask(process.connectLockTask);
                                return;
                            }
                            break;
                        default:
                            return;
                    }
                    // Reached only through a break in a handled step: reason is the status
                    // description unless a mismatch or verify check replaced it. The listener is
                    // detached before fail is called.
                    process.bleDriver.stateListener = null;
                    process.fail(reason);
                }

                break;
        }
    }

    @Override
    public final void onCharacteristicRead2(BluetoothGattCharacteristic characteristic, int status) {

    }


    @Override
    public final void onCharacteristicWrite2(BluetoothGattCharacteristic characteristic, int status) {

    }

    @Override
    public final boolean isLockReachable(String did) {
        // The lock counts as reachable only while this connection holds a device with the same did
        // and the transceiver reports ready.
        return device != null && device.did.equals(did) && isReady();
    }

    @Override
    public final void onDisconnected() {
        // The listener is notified once and then cleared, so a repeated disconnect does not notify
        // it again; device is cleared last so the callback still receives it.
        otaCharacteristic = null;
        invalidServices = false;
        cryptoHelper.clear();
        resultCallback = null;
        stateListener = null;
        
        if (null != callback) {
            callback.onDisconnected(device);
            callback = null;
        }
        device = null;
    }

    @Override
    public final void onMtuChanged2() {
        // The MTU change of step 3 is done, whatever its outcome: the process advances one step.
        if (stateListener != null) {
            ((OtaUpdateTask) stateListener).nextStep();
        }
    }

    /**
     * Any exception, including a NullPointerException when no OTA characteristic has been
     * discovered, is reported as false instead of being thrown.
     */
    public final boolean sendOtaCommand(byte[] data) {
        try {
            otaCharacteristic.setValue(data);
            return write(otaCharacteristic);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final boolean writeValue(String uuid, byte[] value) {
        // The OTA UUID writes to the cached characteristic; any other UUID is handed to the base
        // transceiver.
        switch (uuid) {
            case "00060001-f8ce-11e4-abf4-0002a5d5c51b":
                try {
                    otaCharacteristic.setValue(value);
                    return write(otaCharacteristic);
                } catch (Exception e) {
                    return false;
                }
            default:
                return super.writeValue(uuid, value);
        }
    }
}
