/*
 * Logs and reports the result of a BLE lock operation, using the params array built in
 * operateLockViaBle: did, actor, verb, device ID, type, model.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.R;
import com.elrifen.home.business.logger.Logger;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;

public final class LockOperationCallback implements Converter {

    public final BaseKdsLockFragment task;
    public final String[] args;

    public LockOperationCallback(final BaseKdsLockFragment task, final String[] args) {
        this.task = task;
        this.args = args;
    }

    @Override
    public final void onFail(Object res) {
        AlfredError error = (AlfredError) res;
        // For example "Guest unlocked failed(...)", tagged with the device ID, type and model from
        // args[3] to args[5].
        Logger.addLogCopy(task.tag, AppUtils.format("%s %s failed(%s).", args[1], args[2], error.toDescription()),
                args[3], args[4], args[5]);
        // Result code 3 marks failure; a snackbar on the fragment's rootView stays until
        // dismissed.
        task.onOperateResult(args[0], 3);
        SnackbarUtils.showIndefinite(R.string.lock_app_unlock_failed, task.rootView);
    }

    @Override
    public final void onSucc(Object res) {
        byte[] payload = (byte[]) res;
        Logger.addLogCopy(task.tag, AppUtils.format("%s %s successfully.", args[1], args[2]),
                args[3], args[4], args[5]);
        // Result code 2 marks success.
        task.onOperateResult(args[0], 2);
    }
}
