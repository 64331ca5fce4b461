/*
 * Process-wide table from command byte to ActionCallback, used to route lock frames to the handler
 * for their command. dispatchPacket delivers 20-byte data frames, decoding them first unless the
 * command is 8. dispatchStatus turns a 20-byte status frame into an AlfredError and delivers it as
 * an error. The three instance methods are synchronized on the registry, so lookups and dispatches
 * run one at a time.
 */
package com.elrifen.home.business.smartlock;

import android.util.SparseArray;

import com.elrifen.home.model.AlfredError;
import com.elrifen.autounlock.ActionCallback;
import com.elrifen.jni.common.ByteUtils;

public final class CommandRegistry {
    /**
     * Double-checked lazy creation; volatile makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static volatile CommandRegistry ourInstance;
    /**
     * Keys are the command byte widened to int, so commands above 0x7f sit under negative keys.
     */
    public final SparseArray<ActionCallback> handlers = new SparseArray<>();

    public static CommandRegistry getInstance() {
        if (null == ourInstance) {
            synchronized (CommandRegistry.class) {
                if (null == ourInstance) {
                    ourInstance = new CommandRegistry();
                }
            }
        }
        return ourInstance;
    }

    public synchronized boolean isRegistered(byte cmd) {
        return null != this.handlers.get(cmd);
    }

    public synchronized void dispatchStatus(byte cmd, byte[] status) {
        ActionCallback handler = this.handlers.get(cmd);
        if (null == handler) {
            String.format("Command request 0x%02X was not registered!", cmd);
            return;
        }
        AlfredError error;
        // Null input or any length other than 20 gives REQUEST_ILLEGAL_FORMAT without reading byte
        // 4. With status[4] = (byte) 0x93 the handler gets BLE_REQUEST_ACTION_DENIED.
        if (null != status && status.length == 0x14) {
            BleLockRetCode retCode = BleLockRetCode.valueFrom(status[4]);
            error = retCode.toError();
        } else {
            error = AlfredError.REQUEST_ILLEGAL_FORMAT;
        }
        handler.onError(cmd, error);
    }

    public synchronized boolean dispatchPacket(byte[] packet) {
        if (null != packet && packet.length == 0x14) {
            // Byte 3 of the frame carries the command number that selects the handler.
            byte cmd = packet[3];
            ActionCallback handler = this.handlers.get(cmd);
            if (null == handler) {
                String.format("Command request 0x%02X was not registered!", cmd);
                return false;
            }
            // Command 8 frames reach the handler as received; every other command gets the output
            // of ByteUtils.decodePacket.
            if (cmd != 8) {
                byte[] dissolved = ByteUtils.decodePacket(packet);
                handler.onData(cmd, dissolved);
            } else {
                handler.onData(cmd, packet);
            }
            return true;
        }
        // false covers null or wrong-length frames and unregistered commands; true means a handler
        // ran.
        return false;
    }
}
