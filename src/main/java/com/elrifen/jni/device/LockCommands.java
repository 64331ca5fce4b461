/*
 * Lock-specific commands that pack their arguments into 16-byte parameter blocks and pass them to
 * sendDefault with command byte 3, 6, 13 or 16. Each block then lands at offset 4 of the 20-byte
 * request frame. getInstance lazily creates one shared instance using double-checked locking on
 * the volatile field.
 */
package com.elrifen.jni.device;

import android.text.TextUtils;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.callback.BaseCallback;

import java.util.Arrays;

public final class LockCommands extends CommandSender {
    public static volatile LockCommands instance;

    public static LockCommands getInstance() {
        if (instance == null) {
            synchronized (LockCommands.class) {
                if (instance == null) {
                    instance = new LockCommands();
                }
            }
        }
        return instance;
    }

    public final void addPinCode(String deviceId, String subId, int codeType, int codeIdx, String pin, BaseCallback callback) {
        // A non-empty pin is logged as "****"; an empty or null pin is logged as it is.
        trace("Adding lock pin-code (userID: %d, codeType: %d, codes \"%s\") ...", Integer.valueOf(codeIdx), Integer.valueOf(codeType), TextUtils.isEmpty(pin) ? pin : "****");
        // An empty or null pin becomes null, so sendPinFrame leaves the length byte and the pin
        // bytes as zero.
        sendPinFrame(deviceId, subId, (byte) 1, (byte) codeType, (byte) codeIdx, TextUtils.isEmpty(pin) ? null : pin.getBytes(), callback);
    }

    public final void deleteSchedule(String deviceId, String subId, int scheduleType, int codeIdx, int codeType, BaseCallback callback) {
        trace("Delete lock schedule {scheduleType: 0x%02X, id: %d, codeType: %d} ...", Integer.valueOf(scheduleType), Integer.valueOf(codeIdx), Integer.valueOf(codeType));
        byte[] params = new byte[16];
        params[0] = (byte) codeIdx;
        params[1] = (byte) codeType;
        byte scheduleCmd = 0;
        // scheduleType 2 maps to command 13 and 3 maps to 16; any other value reports
        // REQUEST_ILLEGAL_PARAMETER to the callback and sends nothing, so the callback must be
        // non-null here.
        if (scheduleType == 2) {
            scheduleCmd = 13;
        } else if (scheduleType == 3) {
            scheduleCmd = 16;
        } else {
            callback.onError(AlfredError.REQUEST_ILLEGAL_PARAMETER);
            return;
        }
        sendDefault(deviceId, subId, scheduleCmd, params, callback);
    }

    /**
     * Block layout: [0] sub-command, [1] code type, [2] code index, [3] pin length, pin from [4];
     * a pin longer than 12 bytes makes arraycopy throw.
     */
    public final void sendPinFrame(String deviceId, String subId, byte subCmd, byte codeType, byte codeIdx, byte[] pin, BaseCallback callback) {
        byte[] frame = new byte[16];
        Arrays.fill(frame, (byte) 0);
        frame[0] = subCmd;
        frame[1] = codeType;
        frame[2] = codeIdx;
        if (pin != null) {
            frame[3] = (byte) pin.length;
            System.arraycopy(pin, 0, frame, 4, pin.length);
        }
        sendDefault(deviceId, subId, (byte) 3, frame, callback);
    }

    public final void setAwayMode(String deviceId, String subId, boolean isAwayMode, BaseCallback callback) {
        trace("Set away mode " + isAwayMode);
        // The flag is inverted on the wire: away mode true sends 0 and false sends 1.
        sendPayloadFrame(deviceId, subId, (byte) 6, new byte[]{(byte) (!isAwayMode ? 1 : 0)}, callback);
    }

    /**
     * Block layout: [0] sub-command, [1] payload length, payload from [2], so at most 14 bytes
     * fit; command byte 6 is always used.
     */
    public final void sendPayloadFrame(String deviceId, String subId, byte subCmd, byte[] payload, BaseCallback callback) {
        byte[] frame = new byte[16];
        Arrays.fill(frame, (byte) 0);
        frame[0] = subCmd;
        frame[1] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 2, payload.length);
        sendDefault(deviceId, subId, (byte) 6, frame, callback);
    }
}
