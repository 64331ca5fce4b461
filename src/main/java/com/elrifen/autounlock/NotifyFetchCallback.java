/*
 * Adapts an ActionCallback to a LockRecordCallback held as a Converter. Errors are forwarded after
 * a warning log, and replies are forwarded unchanged. Unlike NotifyDisconnectCallback, it neither
 * resets nor removes any of the lock's handlers.
 */
package com.elrifen.autounlock;

import com.elrifen.home.business.smartlock.LockController;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.kdslock.KdsLockRecordsActivity.LockRecordCallback;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.async.ResultCallback;

public final class NotifyFetchCallback implements ActionCallback {
    public final Converter callback;
    public final LockController lock;

    public NotifyFetchCallback(LockController lockController, LockRecordCallback converter) {
        this.lock = lockController;
        this.callback = converter;
    }

    @Override
    public void onError(byte cmd, AlfredError alfredError) {
        // toDescription is called on the error first, so a null error throws before the callback
        // sees it.
        this.lock.warn("NotifyCallback onAbnormal(%s)", alfredError.toDescription());
        ResultCallback resultCallback = this.callback;
        if (resultCallback != null) {
            resultCallback.onFail(alfredError);
        }
    }

    @Override
    public void onData(byte cmd, byte[] data) {
        ResultCallback resultCallback = this.callback;
        if (resultCallback != null) {
            resultCallback.onSucc(data);
        }
    }
}
