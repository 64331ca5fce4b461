/*
 * Tracks remote device commands from sending to outcome. A Task sits in the static pendingTasks
 * table keyed by seqId and posts its frame as hex to the transparent-cmd endpoint. On a successful
 * post it moves to state 2 and ensures the single-thread scheduler is running resultCheckTask,
 * which polls each state-2 task through checkResult until success, failure or timeout. Each of
 * these outcomes posts the task's completion or failure runnable and removes it from the table.
 * The checker shuts itself down once the table is empty, and all table access is synchronized on
 * pendingTasks.
 */
package com.elrifen.jni.device;

import android.os.SystemClock;
import android.util.SparseArray;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.CommandResultBean;
import com.elrifen.jni.callback.BaseCallback;
import com.elrifen.jni.cloudapi.ApiClient;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TaskManager extends BaseTaskObject {
    /**
     * Shared by every TaskManager instance; entries are added by sendFrame and removed only when a
     * task ends.
     */
    public static final SparseArray<Task> pendingTasks = new SparseArray<>();
    /**
     * One checker pass: tasks still in state 1 are skipped, and timed-out ones are collected and
     * removed only after the loop, because removing during the index loop would shift valueAt
     * positions.
     */
    public final Runnable resultCheckTask = new Runnable() {
        @Override
        public final void run() {
            synchronized (pendingTasks) {
                if (pendingTasks.size() != 0) {
                    ArrayList<Integer> finishedTaskSeqIds = new ArrayList<>();
                    for (int i = 0; i < pendingTasks.size(); i++) {
                        Task task = pendingTasks.valueAt(i);
                        if (task.state == 2) {
                            // The first call only records startTime, so the timeout clock starts
                            // at the first checker pass after the send succeeded, not at
                            // insertion.
                            if (task.isTimedOut()) {
                                task.failureCallback.argument = AlfredError.REQUEST_TIMEOUT;
                                postTask(task.failureCallback);
                                finishedTaskSeqIds.add(task.seqId);
                            } else {
                                // checkResult only starts an asynchronous poll; its response
                                // handler takes the lock itself and decides whether the task ends.
                                task.checkResult();
                            }
                        }
                    }
                    // Remove finished tasks
                    for (Integer seqId : finishedTaskSeqIds) {
                        pendingTasks.remove(seqId);
                    }
                    // Tasks remain, for example ones still waiting for their send response, so the
                    // checker keeps running.
                    if (pendingTasks.size() != 0) {
                        return;
                    }
                }
                // Reached when the table was empty on entry or became empty after removing
                // timed-out tasks.
                stopResultChecker();
            }
        }
    };
    /**
     * Static and shared; it is replaced with a new executor on demand, because a shut-down
     * executor cannot be restarted.
     */
    public static ScheduledExecutorService resultCheckerExecutor;

    public final class Task {
        public final String deviceId;
        public int seqId;
        public final String subDeviceId;
        public final byte cmd;
        public byte[] frame;
        public int state; /* 0-initial, 1-frame_sending, 2-runs_background */
        public final BaseCallback callback;
        /**
         * Zero means the task never times out; sendFrame sets it before the task is inserted.
         */
        public long timeoutMillis;
        /**
         * Zero means the timeout clock has not started yet; isTimedOut sets it on its first call.
         */
        public long startTime;

        public final Runnable completeCallback = new Runnable() {
            @Override
            public final void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        };
        /**
         * One handler is reused per task, so its argument is overwritten with the error just
         * before each post.
         */
        public final TaskErrorHandler failureCallback = new TaskErrorHandler(this);

        public Task(String deviceId, String subDeviceId, byte cmd, BaseCallback callback) {
            seqId = 0;
            this.deviceId = deviceId;
            this.subDeviceId = subDeviceId;
            this.cmd = cmd;
            frame = null;
            this.callback = callback;
            timeoutMillis = 0L;
            startTime = 0L;
        }

        /**
         * Example: timeoutMillis 20000 and startTime recorded at elapsed time 10000; a pass at
         * 30000 gives 20000 >= 20000 and returns true, while a pass at 29000 returns false.
         */
        public final boolean isTimedOut() {
            if (timeoutMillis == 0L) {
                trace("### Task%d runs never timeout, skip!", seqId);
                return false;
            }
            // elapsedRealtime is monotonic, so changes to the wall clock do not affect timeouts.
            long now = SystemClock.elapsedRealtime();
            if (startTime == 0L) {
                startTime = now;
                return false;
            } else if (now - startTime >= timeoutMillis) {
                trace("### Task%d runs timeout!(runs %d ms, timeout %d ms)", seqId, Long.valueOf(now - startTime), Long.valueOf(timeoutMillis));
                return true;
            } else {
                trace("### Task%d runs %d ms (timeout %d ms) already", seqId, Long.valueOf(now - startTime), Long.valueOf(timeoutMillis));
                return false;
            }
        }

        /**
         * Must run after seqId is assigned and the task is in the table, since both handlers look
         * the task up by seqId and treat a missing entry as an invalid sequence.
         */
        public final void sendRequest() {
            trace("### Sending task%d request ...", seqId);
            state = 1;
            ApiClient apiClient = ApiHolder.apiClient;
            ResponseHandler<Object> handler = new ResponseHandler<Object>() {
                @Override
                public final void onFail(HttpFailure failure) {
                    HttpFailure httpFailure = (HttpFailure) failure;
                    error("### Task%d sent failed!(%d, %s)", Integer.valueOf(seqId), Integer.valueOf(httpFailure.code), httpFailure.message);
                    synchronized (pendingTasks) {
                        Task task = pendingTasks.get(seqId);
                        if (task == null) {
                            error("### Invallid sequence %d!", Integer.valueOf(seqId));
                        } else {
                            // The task is removed without stopping the checker; if the checker is
                            // running, it stops on its next pass once it finds the table empty.
                            task.failureCallback.argument = AlfredError.REQUEST_FAILED;
                            postTask(task.failureCallback);
                            pendingTasks.remove(seqId);
                        }
                    }
                }

                @Override
                public final void onSucc(Object response) {
                    // Start checking results until timeout.
                    trace("### Task%d sent success", Integer.valueOf(seqId));
                    synchronized (pendingTasks) {
                        Task task = pendingTasks.get(seqId);
                        if (task == null) {
                            error("### Invallid sequence %d!", Integer.valueOf(seqId));
                        } else {
                            trace("### startResultChecker ###");
                            try {
                                // An executor that is already running is reused; otherwise a new
                                // one runs the checker after 500 ms and then 2000 ms after each
                                // pass ends.
                                if (resultCheckerExecutor != null && !resultCheckerExecutor.isShutdown()) {
                                    warn("### resultChecker is running! ###");
                                } else {
                                    resultCheckerExecutor = Executors.newSingleThreadScheduledExecutor();
                                    resultCheckerExecutor.scheduleWithFixedDelay(resultCheckTask, 500L, 2000L, TimeUnit.MILLISECONDS);
                                }
                            } catch (Exception e) {
                                // Ignored
                            }
                            // Setting state after scheduling is still seen by the checker, because
                            // its pass has to wait for the pendingTasks lock held here.
                            task.state = 2;
                        }
                    }
                }
            };
            // The request carries the device ids, seqId, ackFlag true and the frame as hex; put
            // failures are ignored and leave that key out.
            JSONObject object = new JSONObject();
            try {
                object.put("deviceId", deviceId);
                object.put("subDeviceId", subDeviceId);
                object.put("ackFlag", true);
                object.put("seqId", seqId);
                object.put("data", AppUtils.bytesToHex(frame));
            } catch (JSONException e) {
                // Ignored
            }
            apiClient.post("/v1/transparent-cmd", object, handler);
        }

        /**
         * Polls the transparent-cmd-res endpoint for this seqId; the reported status decides
         * whether the task stays pending, completes or fails.
         */
        public final void checkResult() {
            trace("### Checking task%d result ...", Integer.valueOf(seqId));
            ApiClient apiClient = ApiHolder.apiClient;
            ResponseHandler<CommandResultBean> handler = new ResponseHandler<CommandResultBean>() {
                @Override
                public final void onFail(HttpFailure failure) {
                    HttpFailure httpFailure = (HttpFailure) failure;
                    error("### checkCmd failed!(%d, %s)", Integer.valueOf(httpFailure.code), httpFailure.message);
                    // A failed poll ends the task with REQUEST_FAILED instead of retrying on the
                    // next pass.
                    finishTask(TaskManager.this, seqId, AlfredError.REQUEST_FAILED);
                }

                @Override
                public final void onSucc(CommandResultBean response) {
                    CommandResultBean result = (CommandResultBean) response;
                    switch (result.getStatus()) {
                        // No result yet: the task stays in state 2 and the next checker pass polls
                        // again, until the timeout ends it.
                        case UNKNOWN:
                            trace("### Task%d has no result, continue to check", Integer.valueOf(seqId));
                            break;
                        case SUCCESS:
                            trace("### Task%d executed successfully!", Integer.valueOf(seqId));
                            synchronized (pendingTasks) {
                                Task task = pendingTasks.get(seqId);
                                if (task == null) {
                                    error("### Invallid sequence %d!", Integer.valueOf(seqId));
                                } else {
                                    postTask(task.completeCallback);
                                    pendingTasks.remove(seqId);
                                    // Removing the last task stops the checker immediately instead
                                    // of waiting for its next pass.
                                    if (pendingTasks.size() == 0) {
                                        stopResultChecker();
                                    }
                                }
                            }
                            break;
                        case FAILED:
                            error("Task%d executed failed!", Integer.valueOf(seqId));
                            // A failed execution reports the server's error code rather than a
                            // local one.
                            finishTask(TaskManager.this, seqId, result.getErrorCode());
                            break;
                        default:
                            break;
                    }
                }
            };
            JSONObject object = new JSONObject();
            try {
                object.put("deviceId", deviceId);
                object.put("subDeviceId", subDeviceId);
                object.put("seqId", seqId);
            } catch (JSONException e) {
                // Ignored
            }
            apiClient.post("/v1/transparent-cmd-res", object, handler);
        }
    }

    /**
     * Ends a task with an error: it posts the failure runnable with the error, removes the entry
     * and stops the checker when the table empties. If the seqId is already gone, for example
     * because a timeout removed the task before a poll response arrived, it only logs.
     */
    public static void finishTask(TaskManager taskManager, int seqId, AlfredError alfredError) {
        synchronized (pendingTasks) {
            Task task = pendingTasks.get(seqId);
            if (task == null) {
                taskManager.error("### Invallid sequence %d!", Integer.valueOf(seqId));
            } else {
                task.failureCallback.argument = alfredError;
                postTask(task.failureCallback);
                pendingTasks.remove(seqId);
                if (pendingTasks.size() == 0) {
                    taskManager.stopResultChecker();
                }
            }
        }
    }

    /**
     * May be called from the checker's own thread; shutdownNow then interrupts that pass and
     * prevents further runs. The field keeps the shut-down executor, which the start check treats
     * as not running.
     */
    public final void stopResultChecker() {
        trace("### stopResultChecker ###");
        try {
            if (resultCheckerExecutor != null && !resultCheckerExecutor.isShutdown()) {
                resultCheckerExecutor.shutdownNow();
                return;
            }
            warn("### resultChecker is not running! ###");
        } catch (Exception e) {
            // Ignored
        }
    }
}
