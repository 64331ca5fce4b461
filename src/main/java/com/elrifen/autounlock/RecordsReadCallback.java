/*
 * Converter that acts only on failure: it forwards the AlfredError to a LockRecordCallback, then
 * removes the handler for command byte 4 from the lock manager. onSucc discards its bytes.
 */
package com.elrifen.autounlock;

import com.elrifen.home.business.smartlock.LockController;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.ui.kdslock.KdsLockRecordsActivity.LockRecordCallback;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.async.ResultCallback;

public final class RecordsReadCallback implements Converter {
   public final Converter callback;
   public final LockController lock;

   public RecordsReadCallback(LockController lock, LockRecordCallback callback) {
      this.lock = lock;
      this.callback = callback;
   }

   @Override
   public void onFail(Object error) {
      AlfredError alfredError = (AlfredError)error;
      ResultCallback callback = this.callback;
      if(callback != null) {
         callback.onFail(alfredError);
      }

      // Removal happens after the callback returns, and whether or not a callback was given.
      this.lock.lockManager.removeHandler((byte)4);
   }

   @Override
   public void onSucc(Object result) {
      byte[] data = (byte[])result;
   }
}
