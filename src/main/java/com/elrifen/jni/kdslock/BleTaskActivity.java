/*
 * Base activity that allows Bluetooth work only once permissions are granted, the adapter is on
 * and location is enabled, and that runs lock tasks from one static queue shared by every
 * instance. checkBluetoothPermissions builds the permission list for the running API level. The
 * result arrives in onPermissionResult, which ends in onTaskSucceeded or onTaskFailed unless it
 * first has to ask for the adapter to be turned on; both hooks clear checking. taskRunner peeks at
 * the head task and hands its operation and lock ID to the subclass's runTask. runNextTask later
 * removes that head, runs its action and re-posts taskRunner after 250 ms for the next task. Every
 * queue access is synchronized on the queue, so a check followed by a poll or peek acts as one
 * step.
 */
package com.elrifen.jni.kdslock;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.jni.async.BleScanActivity;
import com.elrifen.jni.async.ParamRunnable2;
import com.elrifen.jni.bluetooth.BleScanner;
import com.elrifen.jni.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BleTaskActivity extends BleScanActivity {
    /**
     * An empty result map counts as granted, because the loop only clears permissionGranted on a
     * false value. The first denied permission stops the loop, and a denial shows the
     * request-error notice and fails.
     */
    @Override
    final public void onPermissionResult(Map<String, Boolean> result) {
        // Check whether all permissions are granted
        boolean permissionGranted = true;
        for (Map.Entry<String, Boolean> entry : result.entrySet())
            if (!entry.getValue()) {
                permissionGranted = false;
                break;
            }
        // ok stays false when the adapter is off: the enable request is launched, and this method
        // reports neither success nor failure, so checking keeps its value.
        boolean ok = false;
        if (permissionGranted) {
            if (BleScanner.isBluetoothEnabled())
                ok = true;
            else {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                permissionLauncher.launch(enableIntent);
            }
            if (ok)
                if (ensureLocationEnabled())
                    onTaskSucceeded();
                else
                    onTaskFailed();
        }
        else {
            showNotifyDialog(AppUtils.getString(R.string.ble_error_request));
            onTaskFailed();
        }
    }

    @Override
    final public void onScanStatus(int resultCode) {
        // Any code other than RESULT_OK shows the not-switched-on notice and fails. RESULT_OK with
        // location disabled also fails, but without that notice.
        if (resultCode == Activity.RESULT_OK) {
            if (ensureLocationEnabled()) {
                onTaskSucceeded();
                return;
            }
        }
        else
            showNotifyDialog(AppUtils.getString(R.string.ble_not_switch_on));
        onTaskFailed();
    }

    /**
     * Both outcome hooks reset checking, so an override that does not call super leaves it set.
     */
    public void onTaskFailed() {
        printLong("Bluetooth task checking failed!");
        checking = false;
    }
    public void onTaskSucceeded() {
        logLong("Bluetooth task checking success!");
        checking = false;
    }
    /**
     * One queued unit of lock work. execute runs action directly, while dispatch passes operation
     * and lockId to the activity's runTask.
     */
    public final class BleTask {
        final public String lockId;
        final public Runnable action;
        final public boolean onUiThread;
        public Thread pendingThread, taskThread;
        /**
         * Starts at READY; taskRunner moves it to RUNNING when it dispatches the head task.
         */
        public int state = TASK_STATE_READY;
        final public int operation;
        public boolean done;
        public Runnable cancelAction;
        public boolean cancelled;

        public BleTask(String lockId, Runnable action, boolean onUiThread) {
            this.lockId = lockId;
            // Every task made by this constructor gets operation 1, which dispatch passes on to
            // runTask.
            this.operation = 1;
            this.done = false;
            this.cancelAction = null;
            this.cancelled = false;
            this.action = action;
            this.onUiThread = onUiThread;
        }

        /**
         * Only live threads are interrupted; a null or finished thread is skipped. Interruption
         * only sets a flag, so the action has to check it in order to stop.
         */
        public final void interruptThreads() {
            if (pendingThread != null && pendingThread.isAlive())
                pendingThread.interrupt();
            if (taskThread != null && taskThread.isAlive())
                taskThread.interrupt();
        }

        /**
         * Returns false without running anything when action is null. A UI task is posted to the
         * main thread. Otherwise a new thread is started and kept in taskThread so that
         * interruptThreads can reach it.
         */
        public final boolean execute() {
            if (action == null) {
                logLongChunked("# Invallid task2, skip!");
                return false;
            }
            if (onUiThread) {
                logLongChunked("# task2 will be running in UI thread ...");
                runOnUiThread(action);
            }
            else {
                logLongChunked("# task2 will be running ...");
                taskThread = new Thread(action);
                taskThread.start();
            }
            return true;
        }

        /**
         * Runs the task's confirm action on the UI thread before connecting; false when it has
         * none.
         */
        public final boolean runConfirm() {
            if (cancelAction == null) return false;
            runOnUiThread(cancelAction);
            return true;
        }

        // Runs the operation on the activity that created this task.
        void dispatch() {
            runTask(operation, lockId);
        }
    }


    /**
     * Fine location is always requested. API 31 and 32 add scan and connect, and API 33 and above
     * also add nearby Wi-Fi devices, so on API 33 four permissions are requested.
     */
    public static void checkBluetoothPermissions(BleTaskActivity activity) {
        activity.logLongChunked("# Checking bluetooth permissions ...");
        final List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionList.add(Manifest.permission.BLUETOOTH_SCAN);
            permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
            permissionList.add(Manifest.permission.NEARBY_WIFI_DEVICES);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionList.add(Manifest.permission.BLUETOOTH_SCAN);
            permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        activity.permissionRequester.checkPermissions(true, permissionList.toArray(new String[0]));
    }

    // Interrupt and remove every queued task.
    public final void clearTaskQueue() {
        // Holding the queue lock keeps taskRunner and the other queue methods from seeing a
        // half-cleared queue; each polled task has its threads interrupted before it is dropped.
        synchronized (taskQueue) {
            logLongChunked("# Trying to clear task queue ...");
            while (!taskQueue.isEmpty()) {
                BleTask task = taskQueue.poll();
                logFormattedChunked("# Pick one task {lockID: \"%s\", operation: %d}", task.lockId, task.operation);
                task.interruptThreads();
            }
            taskQueue.clear();
        }
    }
    // Interrupt and remove the top task, then schedule the next one.
    public final void interruptTopTask() {
        synchronized (taskQueue) {
            logLongChunked("# Trying to interrupt top task ...");
            if (taskQueue.isEmpty())
                logLongChunked("# Task queue is empty");
            else {
                BleTask task = taskQueue.poll();
                logFormattedChunked("# Pick one task {lockID: \"%s\", operation: %d}", task.lockId, task.operation);
                task.interruptThreads();
                // Re-posting taskRunner lets the task that is now at the head be dispatched 250 ms
                // later; nothing is posted when the queue was empty.
                BaseTaskActivity.postDelayed(250, taskRunner);
            }
        }
    }
    /**
     * Returns the head without removing it, or null when the queue is empty.
     */
    public static BleTask peekTask() {
        synchronized (taskQueue) {
            return taskQueue.peek();
        }
    }
    public final void runNextTask() {
        synchronized (taskQueue) {
            logLongChunked("# Trying to run task2 ...");
            if (taskQueue.isEmpty())
                logLongChunked("# taskQueue is empty");
            else {
                // Removes the head that taskRunner dispatched earlier and runs its action. The 250
                // ms re-post happens even when execute returns false, so a task with a null action
                // does not stall the queue.
                BleTask task = taskQueue.poll();
                logFormattedChunked("# Pick one task {lockID: \"%s\", operation: %d}", task.lockId, task.operation);
                boolean result = task.execute();
                logFormattedChunked("# Run task2 %s", result ? "successfully" : "failed!");
                BaseTaskActivity.postDelayed(250, taskRunner);
            }
        }
    }
    public final ParamRunnable2<Void> taskRunner = new ParamRunnable2<Void>() {
        @Override
        public void execute(Void[] params) {
            synchronized (taskQueue) {
                logLongChunked("# Trying to run a task ...");
                if (taskQueue.isEmpty())
                    logLongChunked("# Task queue is empty");
                else {
                    // Uses peek, not poll: the task stays at the head while runTask works, and
                    // runNextTask or interruptTopTask removes it later.
                    BleTask task = taskQueue.peek();
                    logFormattedChunked("# Pick one task {lockID: \"%s\", operation: %d}", task.lockId, task.operation);
                    task.state = TASK_STATE_RUNNING;
                    task.dispatch();
                }
            }
        }
    };
    /**
     * Cleared by onTaskSucceeded and onTaskFailed.
     */
    public boolean checking;
    private static final int TASK_STATE_READY = 0, TASK_STATE_RUNNING = 1;
    /**
     * Static, so every BleTaskActivity instance shares one queue. The queue is thread-safe, but
     * check-then-act steps still need the synchronized blocks.
     */
    public static final ConcurrentLinkedQueue<BleTask> taskQueue = new ConcurrentLinkedQueue<>();
    /**
     * Called from BleTask.dispatch, inside taskRunner's lock on taskQueue, with the head task's
     * operation and lock ID.
     */
    public abstract void runTask(int operation, String lockId);
}
