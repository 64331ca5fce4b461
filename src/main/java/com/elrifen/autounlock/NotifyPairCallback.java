/*
 * Passes a command's reply bytes or error to a PairHelper DataCallback and logs a warning on
 * errors. The command byte is not forwarded, and no handler is reset or removed here.
 */
package com.elrifen.autounlock;

import com.elrifen.home.business.smartlock.LockController;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.async.ResultCallback;
import com.elrifen.jni.data.PairHelper.DataCallback;

public final class NotifyPairCallback implements ActionCallback {
   public final Converter callback;
   public final LockController lock;

   public NotifyPairCallback(LockController lock, DataCallback callback) {
      this.lock = lock;
      this.callback = callback;
   }

   @Override
   public void onError(byte cmd, AlfredError error) {
      this.lock.warn("NotifyCallback onAbnormal(%s)", error.toDescription());
      ResultCallback callback = this.callback;
      if(callback != null) {
         // With a null callback, both paths do nothing but the warning log.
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
