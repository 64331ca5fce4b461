/*
 * Converter that reacts only to failure. The error goes to the wrapped DataCallback, and the
 * handler for command byte 27 is removed from the lock's connection. A successful result is
 * discarded.
 */
package com.elrifen.autounlock;

import com.elrifen.home.business.smartlock.LockController;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.async.ResultCallback;
import com.elrifen.jni.data.PairHelper.DataCallback;

public final class PairCallback implements Converter {
   public final Converter callback;
   public final LockController lock;

   public PairCallback(LockController lock, DataCallback callback) {
      this.lock = lock;
      this.callback = callback;
   }

   @Override
   public void onFail(Object error) {
      // A failure object that is not an AlfredError throws here, before the handler is removed.
      AlfredError alfredError = (AlfredError)error;
      ResultCallback callback = this.callback;
      if(callback != null) {
         callback.onFail(alfredError);
      }

      this.lock.connection.removeHandler((byte)27);
   }

   @Override
   public void onSucc(Object result) {
      byte[] data = (byte[])result;
   }
}
