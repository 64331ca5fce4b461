/*
 * Failure-only Converter for the ML2 record callback. The error is forwarded, and the lock
 * manager's handler for command byte 25 is removed. onSucc discards the bytes it is given.
 */
package com.elrifen.autounlock;

import com.elrifen.home.business.smartlock.LockController;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.kdslock.KdsLockRecordsActivity.LockRecordCallbackML2;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.async.ResultCallback;

public final class RecordsWriteCallback implements Converter {
   public final Converter callback;
   public final LockController lock;

   public RecordsWriteCallback(LockController lock, LockRecordCallbackML2 callback) {
      this.lock = lock;
      this.callback = callback;
   }

   @Override
   public void onFail(Object error) {
      // The failure object must be an AlfredError; otherwise neither the callback nor the handler
      // removal runs.
      AlfredError alfredError = (AlfredError)error;
      ResultCallback callback = this.callback;
      if(callback != null) {
         callback.onFail(alfredError);
      }

      this.lock.lockManager.removeHandler((byte)25);
   }

   @Override
   public void onSucc(Object result) {
      byte[] data = (byte[])result;
   }
}
