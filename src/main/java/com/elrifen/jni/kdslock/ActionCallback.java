package com.elrifen.jni.kdslock;

/**
 * Host for actions that need a confirm dialog and the target's ID.
 */
public interface ActionCallback {
    /**
     * Queues doTask for the lock; cancelTask, when given, runs on the UI thread before the
     * connection.
     */
    void showConfirm(String lockDid, boolean readyDone, Runnable cancelTask, Runnable doTask, boolean uiTask);
    String getID();
}
