/*
 * Failure runnable bound to one Task: when run with an AlfredError as its argument, it passes that
 * error to the task's callback if one exists.
 */
package com.elrifen.jni.device;

import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.ParamRunnable;

public final class TaskErrorHandler extends ParamRunnable {
    private final TaskManager.Task task;

    public TaskErrorHandler(TaskManager.Task task) {
        this.task = task;
    }

    @Override
    public final void execute(Object object) {
        // The argument must be set to an AlfredError before posting, or this cast throws.
        AlfredError error = (AlfredError) object;
        if (task.callback != null) {
            task.callback.onError(error);
        }
    }
}
