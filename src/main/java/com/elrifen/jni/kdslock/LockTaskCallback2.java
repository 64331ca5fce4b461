/*
 * Reports the outcome of a lock command sent over a named channel. It logs success or failure and
 * gives onOperateResult a code. It then always restarts status polling with 6000. On failure it
 * picks a follow-up from the error: a dialog with the error text, the initial-codes task, or a
 * generic dialog.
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

public final class LockTaskCallback2 extends BaseCallback {
    public final BaseKdsLockFragment task;
    /**
     * Same layout as LockTaskCallback's args plus args[6], the channel named after "through". At
     * least seven elements are needed.
     */
    public final String[] args;

    public LockTaskCallback2(BaseKdsLockFragment task, String[] args) {
        this.task = task;
        this.args = args;
    }

    @Override
    public final void onSuccess() {
        // With args[1]="Lock", args[2]="door" and args[6]="wifi", the message reads "Lock door
        // through wifi successfully.".
        Logger.addLogCopy(task.tag,
                format("%s %s through %s successfully.",
                        args[1],
                        args[2],
                        args[6]),
                args[3],
                args[4],
                args[5]);
        BaseKdsLockFragment lockDevice = task;
        lockDevice.onOperateResult(args[0], 3);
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
        lockDevice.onOperateResult(args[0], 2);
        // Status polling restarts on failure too, so the shown lock state is refreshed whatever
        // the outcome.
        lockDevice.startQueryStatus(6000);
        switch (error) {
            // For disconnects and timeouts the dialog body is the error's own description.
            case CONNECTION_DISCONNECTED:
            case REQUEST_TIMEOUT:
                new NotifyDialog(lockDevice.getActivity(), getString(R.string.lock_app_lock_failed), error.toDescription()).show();
                break;
            case REQUEST_BLOCK_INIT_MASTER_CODE:
                // The operation id is set on the shared initialCodesTask before it is run on the
                // main thread, so the task knows which operation to resume.
                lockDevice.initialCodesTask.argument = args[0];
                ChunkedLogger.runOnMain(lockDevice.initialCodesTask);
                break;
            default:
                // Any other error shows the subdevice-assignment tip as the dialog body instead of
                // the error text.
                new NotifyDialog(lockDevice.getActivity(), getString(R.string.lock_app_lock_failed), getString(R.string.subdevice_assign_tips)).show();
                break;
        }
    }
}
