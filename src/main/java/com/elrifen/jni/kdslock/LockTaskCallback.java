/*
 * Reports the outcome of a lock command. It logs a formatted message with the fragment's tag and
 * passes a numeric result to the fragment. On failure it also shows an indefinite snackbar.
 */
package com.elrifen.jni.kdslock;

import static com.elrifen.jni.util.AppUtils.format;

import com.elrifen.home.R;
import com.elrifen.home.business.logger.Logger;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.SnackbarUtils;

/**
 * Callback for lock
 */
public final class LockTaskCallback implements Converter {
    /**
     * The fragment that receives the result.
     */
    public final BaseKdsLockFragment task;
    /**
     * Positional arguments: args[0] identifies the operation for onOperateResult, args[1] and
     * args[2] fill the message, and args[3] to args[5] go to the logger. At least six elements are
     * needed, or indexing throws.
     */
    public final String[] args;

    public LockTaskCallback(BaseKdsLockFragment task, String[] args) {
        this.task = task;
        this.args = args;
    }

    @Override
    public final void onSucc(Object data) {
        byte[] bytes = (byte[]) data;
        // With args[1]="Lock" and args[2]="door", the message reads "Lock door successfully.".
        Logger.addLogCopy(task.tag,
                format("%s %s successfully.",
                        args[1],
                        args[2]),
                args[3],
                args[4],
                args[5]);
        BaseKdsLockFragment lockDevice = task;
        // Success reports result code 3 for args[0]; the failure path reports 2.
        lockDevice.onOperateResult(args[0], 3);
    }

    @Override
    public final void onFail(Object data) {
        AlfredError error = (AlfredError) data;

        // The error description goes in parentheses, for example "Lock door failed(timeout)." if
        // toDescription returns "timeout".
        Logger.addLogCopy(task.tag,
                format("%s %s failed(%s).",
                        args[1],
                        args[2],
                        error.toDescription()),
                args[3],
                args[4],
                args[5]);
        BaseKdsLockFragment lockDevice = task;

        lockDevice.onOperateResult(args[0], 2);

        // The indefinite snackbar stays until it is dismissed and is anchored to the fragment's
        // rootView.
        SnackbarUtils.showIndefinite(R.string.lock_app_lock_failed, lockDevice.rootView);
    }
}
