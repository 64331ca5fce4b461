/*
 * Reports the outcome of an unlock command sent over a named channel. It uses the same args layout
 * and error switch as LockTaskCallback2, but with unlock dialog titles. Status polling is
 * restarted with 6000 on both paths.
 */
package com.elrifen.jni.kdslock;

import static com.elrifen.jni.util.AppUtils.format;
import static com.elrifen.jni.util.AppUtils.getString;

import com.elrifen.home.R;
import com.elrifen.home.business.logger.Logger;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.callback.BaseCallback;
import com.elrifen.jni.async.ChunkedLogger;
import com.elrifen.jni.dialog.NotifyDialog;

public final class UnlockTaskCallback extends BaseCallback {

    public final BaseKdsLockFragment task;
    /**
     * args[0] is the operation id, args[1], args[2] and args[6] build the message, and args[3] to
     * args[5] go to the logger. At least seven elements are needed.
     */
    public final String[] args;

    public UnlockTaskCallback(BaseKdsLockFragment task, String[] args) {
        this.task = task;
        this.args = args;
    }

    @Override
    public final void onSuccess() {
        Logger.addLogCopy(task.tag,
                format("%s %s through %s successfully.",
                        args[1],
                        args[2],
                        args[6]),
                args[3],
                args[4],
                args[5]);
        BaseKdsLockFragment lockDevice = task;
        // Unlock success reports result code 2, while lock success in LockTaskCallback2 reports 3.
        lockDevice.onOperateResult(args[0], 2);
        lockDevice.startQueryStatus(6000);
    }

    @Override
    public final void onError(AlfredError error) {
        Logger.addLogCopy(task.tag,
                format("%s %s through %s failed(%s).",
                        args[1],
                        args[2],
                        args[6],
                        error.toDescription()),
                args[3],
                args[4],
                args[5]);
        BaseKdsLockFragment lockDevice = task;


        // Unlock failure reports 3, the reverse of the success code above.
        lockDevice.onOperateResult(args[0], 3);
        lockDevice.startQueryStatus(6000);
        switch (error) {
            case CONNECTION_DISCONNECTED:
            case REQUEST_TIMEOUT:
                // For disconnects and timeouts the dialog shows the error's own description.
                new NotifyDialog(lockDevice.getActivity(), getString(R.string.lock_app_unlock_failed), error.toDescription()).show();
                break;
            case REQUEST_BLOCK_INIT_MASTER_CODE:
                // The operation id is set on the shared initialCodesTask before it is posted to
                // the main thread.
                lockDevice.initialCodesTask.argument = args[0];
                ChunkedLogger.runOnMain(lockDevice.initialCodesTask);
                break;
            default:
                // Any other error shows the subdevice-assignment tip instead of the error text.
                new NotifyDialog(lockDevice.getActivity(), getString(R.string.lock_app_unlock_failed), getString(R.string.subdevice_assign_tips)).show();
                break;
        }
    }
}
