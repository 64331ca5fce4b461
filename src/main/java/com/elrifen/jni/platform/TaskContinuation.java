/*
 * Continuation for Play services tasks that passes the finished task and a completion source to
 * one of two Crashlytics helper methods, chosen by mode.
 */
package com.elrifen.jni.platform;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.common.Utils;

public final class TaskContinuation implements Continuation {
    public final int mode;
    public final TaskCompletionSource source;

    public TaskContinuation(int mode, TaskCompletionSource source) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final Object then(Task task) {
        // Mode 0 goes to b; any other value, including negatives, falls through to a.
        switch (this.mode) {
            case 0:
                return Utils.b(this.source, task);
            default:
                return Utils.a(this.source, task);
        }
    }
}
