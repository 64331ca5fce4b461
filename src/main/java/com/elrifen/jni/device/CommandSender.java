/*
 * Builds a fixed-size request frame from a command byte and payload and wraps it in a Task. It
 * registers the task in the shared pending table under a fresh random sequence id, then starts its
 * HTTP send while still holding the table lock. sendDefault forwards to sendFrame with a 20-second
 * timeout.
 */
package com.elrifen.jni.device;

import com.elrifen.jni.callback.BaseCallback;
import com.elrifen.jni.util.AppUtils;

import java.util.Arrays;

public abstract class CommandSender extends TaskManager {

    public final void sendDefault(String device, String subDevice, byte command, byte[] payload, BaseCallback callback) {
        sendFrame(device, subDevice, command, payload, 20000L, callback);
    }

    public final void sendFrame(String device, String subDevice, byte command, byte[] payload, long timeoutMs, BaseCallback callback) {
        Task task = new Task(device, subDevice, command, callback);
        // With an empty payload no frame is built, so task.frame stays null when the request is
        // sent.
        if (payload.length > 0) {
            int value = CommandConstants.value;
            trace("buildRequestFrame(0x%02X, \"%s\")", command, AppUtils.bytesToHex(payload));
            // Frame layout: [2] checksum of payload, [3] command, payload from [4]
            byte[] frame = new byte[20];
            Arrays.fill(frame, (byte) 0);
            System.arraycopy(payload, 0, frame, 4, payload.length);
            // The byte sum wraps modulo 256, for example payload {0x80, 0x90} sums to 0x110 and
            // stores 0x10.
            byte sum = 0;
            for (byte b : payload) {
                sum += b;
            }
            frame[2] = sum;
            frame[3] = command;
            AppUtils.bytesToHex(frame);
            task.frame = frame;
        }
        task.timeoutMillis = timeoutMs;
        synchronized (pendingTasks) {
            // Redraws until the id is not a key in pendingTasks, so ids are unique among pending
            // tasks.
            do {
                task.seqId = AppUtils.randomInt(Integer.MAX_VALUE, 1);
            } while (pendingTasks.get(task.seqId) != null);
            trace("### Insert task%d {master: \"%s\", slave: \"%s\", cmd: 0x%02X, frame: %s}", Integer.valueOf(task.seqId), task.deviceId, task.subDeviceId, Byte.valueOf(task.cmd), AppUtils.bytesToHex(task.frame));
            pendingTasks.put(task.seqId, task);
            // Sending inside the lock means the task is already in the table before any response
            // handler looks it up by seqId.
            task.sendRequest();
        }
    }
}
