/*
 * Serialises lock commands. Tasks go into one static queue, only the head is sent, and each run is
 * posted on the main looper 250 ms after a task is added to a queue whose head is idle or after
 * the head is removed. QueuedTask.send takes a TSN from a static counter when none is set, writes
 * the frame through the owning BleSmartLock's transceiver, and marks the task running with a start
 * time that isTimedOut compares against timeoutMs. addTask and the BleSmartLock callers of
 * runNextTask hold the queue's monitor while they inspect or change it.
 */
package com.elrifen.home.business.smartlock;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.autounlock.BluetoothCharacteristicCallbackHandler;
import com.elrifen.autounlock.TaskRunnerTask;
import com.elrifen.autounlock.UnlockCallback;

import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class CommandTaskQueue extends BaseTaskObject {

    /**
     * send casts the enclosing queue to BleSmartLock to reach its transceiver.
     */
    public final class QueuedTask {

        public final String uuid;
        public byte cmd, tsn;
        public byte[] frame;
        public final UnlockCallback callback;
        public int state; // 0x00: 待执行，0x01: 执行中
        public long timeoutMs, startTime;
        public QueuedTask(String uuid, UnlockCallback callback) {
            this.uuid = uuid;
            this.callback = callback;
            cmd = 0;
            frame = null;
            tsn = 0;
            state = 0;
            timeoutMs = 0;
            startTime = 0;
        }

        /**
         * Only a running task with a nonzero timeout can time out. For example, start 10000,
         * timeout 5000 and a check at 15000 give a spent time of 5000 and return true.
         */
        public final boolean isTimedOut() {
            if (state != 0x01) {
                verbose("# This task is not running, skip!");
                return false;
            }
            if (timeoutMs == 0) {
                verbose("# This task runs never timeout, skip!");
                return false;
            }
            long spentTime = SystemClock.elapsedRealtime() - startTime;
            if (spentTime >= timeoutMs) {
                verbose("# This task runs timeout!(runs %d ms, timeout %d ms)", spentTime, timeoutMs);
                return true;
            }
            verbose("# This task runs %d ms (timeout %d ms) already", spentTime, timeoutMs);
            return false;
        }

        public final boolean send() {
            // Calling send on a running task returns true without writing again.
            if (state == 0x01) {
                verbose("# This task is already running, skip!");
                return true;
            }
            if (tsn == 0) {
                // The counter skips 0 on wrap because tsn 0 means unassigned: 0xFF increments to
                // 0x00 and then to 0x01.
                if ((++tsnCounter) == 0) ++tsnCounter;
                tsn = tsnCounter;
                // The new TSN is written into byte 1 only for 20-byte frames.
                if (frame != null && frame.length == 0x14) frame[1] = tsn;
            }

            BluetoothCharacteristicCallbackHandler transceiver = ((BleSmartLock) CommandTaskQueue.this).transceiver;
            boolean ok;
            if (transceiver.gatt == null) {
                transceiver.error("Transceiver is not working!");
                ok = false;
            } else if (TextUtils.isEmpty(uuid)) {
                transceiver.error("Illegal parameter!");
                ok = false;
            } else {
                ok = transceiver.writeValue(uuid, frame);
            }
            verbose("# This task runs %s", ok ? "successfully" : "failed!");
            // State and start time change only after a successful write, so a failed send leaves
            // the task pending with state 0.
            if (ok) {
                state = 0x01;
                startTime = SystemClock.elapsedRealtime();
            }
            return ok;
        }
    }


    public final Handler handler;
    public Timer timer;
    public boolean started;


    public CommandTaskQueue() {
        // Runs are always posted to the main thread, whichever thread constructs the queue.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Static, so the counter and queue are shared by every instance and all of them feed one
     * ordering.
     */
    public static byte tsnCounter;
    public static final ConcurrentLinkedQueue<QueuedTask> taskQueue = new ConcurrentLinkedQueue<>();

    /**
     * Posts a run only when the head is not running. Adding to an empty queue makes the new task
     * the head and posts a run, while adding behind a running head waits for runNextTask.
     */
    public final void addTask(QueuedTask task) {
        synchronized (taskQueue) {
            verbose("# Task queue add task %s!", taskQueue.add(task) ? "successfully" : "failded");

            if (taskQueue.isEmpty()) {
                verbose("# Task queue is empty");
                return;
            }
            QueuedTask qt = taskQueue.peek();
            verbose("# Pick one task {uuid: \"%s\", cmd: 0x%02X}", qt.uuid, qt.cmd);
            if (qt.state == 0x01) {
                verbose("# The top task is working, skip!");
                return;
            }
            verbose("# addTask handleTask");
            handler.postDelayed(new TaskRunnerTask(this), 250);
        }
    }

    /**
     * Removes the head, and the NoSuchElementException from an empty queue is swallowed. The next
     * run is always posted after 250 ms, even when the queue is now empty.
     */
    public final void runNextTask() {
        verbose("# Trying to run the next task ...");
        try {
            taskQueue.remove();
        } catch (Exception e) {
            // ignore...
        }

        handler.postDelayed(new TaskRunnerTask(this), 250);
    }
}
