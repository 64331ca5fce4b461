/*
 * Forwards the lock's reply bytes or error to a LockRecordCallbackML2 and logs a warning on
 * errors. It has the same shape as NotifyFetchCallback, and like it, it does not touch the lock's
 * handlers.
 */
package com.elrifen.autounlock;

import com.elrifen.home.business.smartlock.LockController;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.kdslock.KdsLockRecordsActivity.LockRecordCallbackML2;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.async.ResultCallback;

public final class NotifyRecordsCallback implements ActionCallback {
   public final Converter callback;
   public final LockController lock;

   public NotifyRecordsCallback(LockController lock, LockRecordCallbackML2 callback) {
      this.lock = lock;
      this.callback = callback;
   }

   @Override
   public void onError(byte cmd, AlfredError error) {
      // The warning is logged before forwarding, even when no callback is set.
      this.lock.warn("NotifyCallback onAbnormal(%s)", error.toDescription());
      ResultCallback callback = this.callback;
      if(callback != null) {
         callback.onFail(error);
      }

   }

   @Override
   public void onData(byte cmd, byte[] data) {
      ResultCallback callback = this.callback;
      if(callback != null) {
         callback.onSucc(data);
      }

   }
}
