/*
 * Runs lock operations one at a time through a static queue of LockTask entries shared by every
 * activity of this type. refreshTask looks at the head without removing it, marks it status 1, and
 * passes its lockId and operation to the subclass's executeTask. runNextTask then removes that
 * head, runs its stored task on the UI thread or on a new worker thread, and posts refreshTask 250
 * ms later so the next entry starts. interruptNextTask removes the head the same way but
 * interrupts its threads instead. Compound peek and poll steps hold the queue's monitor so they
 * see a consistent head.
 */
package com.elrifen.home.ui.kdslock;

import com.elrifen.home.base.BaseBluetoothActivity;
import com.elrifen.home.base.TaskCallback;
import com.elrifen.jni.util.AppUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BaseKdsLockTaskActivity extends BaseBluetoothActivity {
    /**
     * An inner class, so execute and runFollowUp use the enclosing activity's executeTask and
     * runOnUiThread.
     */
    final class LockTask {
        String lockId;
        int operation;
        /**
         * Starts at 0 and is set to 1 when refreshTask starts the entry.
         */
        int status = 0;
        boolean cancelled;

        /**
         * Kept so interrupt can stop the follow-up and the main task.
         */
        Thread backgroundThread;
        Thread workerThread;

        Runnable task;
        boolean taskOnUiThread;

        Runnable followUpTask;
        boolean followUpOnUiThread;

        LockTask(String lockId, int operation, Runnable task, boolean onUiThread) {
            this.lockId = lockId;
            this.operation = operation;
            this.cancelled = false;

            this.followUpTask = null;
            this.followUpOnUiThread = false;

            this.task = task;
            this.taskOnUiThread = onUiThread;
        }

        // Runs the operation on the activity that created this task
        final void execute() {
            executeTask(lockId, operation);
        }

        /**
         * Returns false when no follow-up is set. Otherwise it starts the follow-up on the UI
         * thread or a new background thread and returns true.
         */
        final boolean runFollowUp() {
            if (this.followUpTask == null) {
                return false;
            }

            if (this.followUpOnUiThread) {
                runOnUiThread(this.followUpTask);
            } else {
                backgroundThread = new Thread(this.followUpTask);
                backgroundThread.start();
            }
            return true;
        }

        /**
         * Interrupts only threads that are still alive; work posted to the UI thread has no thread
         * recorded here and is not stopped.
         */
        final void interrupt() {
            if (backgroundThread != null && backgroundThread.isAlive()) {
                backgroundThread.interrupt();
            }

            if (workerThread != null && workerThread.isAlive()) {
                workerThread.interrupt();
            }
        }
    }

    abstract void executeTask(final String lockId, int operation);

    /**
     * Static, so the queue is shared across activity instances.
     */
    final static ConcurrentLinkedQueue<LockTask> taskQueue = new ConcurrentLinkedQueue<>();

    TaskCallback<Void> refreshTask = new TaskCallback<Void>() {
        @Override
        public final void execute(Object[] params) {
            synchronized (taskQueue) {
                // Peek leaves the head in the queue; runNextTask or interruptNextTask removes it
                // later.
                if (taskQueue.isEmpty()) return;
                LockTask nextTask = taskQueue.peek();
                AppUtils.format("# Pick one task {lockID: \"%s\", operation: %d}", nextTask.lockId, nextTask.operation);
                nextTask.status = 1;
                nextTask.execute();
            }
        }
    };

    static LockTask peekTask() {
        synchronized (taskQueue) {
            return taskQueue.peek();
        }
    }

    /**
     * Removes and interrupts every entry while holding the lock, so refreshTask cannot pick a head
     * during the drain.
     */
    static void cancelAllTasks() {
        synchronized (taskQueue) {
            while (!taskQueue.isEmpty()) {
                LockTask next = taskQueue.poll();
                AppUtils.format("# Pick one task {lockID: \"%s\", operation: %d}", next.lockId, next.operation);
                next.interrupt();
            }
            taskQueue.clear();
        }
    }

    /**
     * Returns false for an empty queue or for an entry with no task. In the second case the entry
     * is still removed and the next refresh is still posted.
     */
    final boolean runNextTask() {
        synchronized (taskQueue) {
            if (taskQueue.isEmpty()) return false;
            LockTask nextTask = taskQueue.poll();
            AppUtils.format("# Pick one task {lockID: \"%s\", operation: %d}", nextTask.lockId, nextTask.operation);
            boolean success = false;
            if (nextTask.task == null) {
                // do nothing
            } else if (nextTask.taskOnUiThread) {
                runOnUiThread(nextTask.task);
                success = true;
            } else {
                nextTask.workerThread = new Thread(nextTask.task);
                nextTask.workerThread.start();
                success = true;
            }
            AppUtils.format("# Run task2 %s", success ? "successfully" : "failed!");
            postTask(refreshTask, 250);
            return success;

        }
    }

    final void interruptNextTask() {
        synchronized (taskQueue) {
            if (taskQueue.isEmpty()) {
                return;
            }
            LockTask nextTask = taskQueue.poll();
            AppUtils.format("# Pick one task {lockID: \"%s\", operation: %d}", nextTask.lockId, nextTask.operation);
            nextTask.interrupt();
            postTask(refreshTask, 250);
            return;
        }
    }
}
