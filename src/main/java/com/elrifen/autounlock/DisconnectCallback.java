/*
 * Wraps a caller's Converter together with the LockController whose handlers are reset once a
 * request fails.
 */
package com.elrifen.autounlock;

import com.elrifen.home.business.smartlock.LockController;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.async.ResultCallback;

/**
 * Failure path only: forwards the error, then calls LockController.resetHandlers on the lock.
 * Success does nothing.
 */
public final class DisconnectCallback implements Converter {
   public final Converter callback;
   public final LockController lock;

   public DisconnectCallback(LockController lock, Converter callback) {
      this.lock = lock;
      this.callback = callback;
   }

   @Override
   public void onFail(Object error) {
      // The failure object must be an AlfredError; anything else throws ClassCastException before
      // the callback or the reset runs.
      AlfredError alfredError = (AlfredError)error;
      ResultCallback callback = this.callback;
      if(callback != null) {
         callback.onFail(alfredError);
      }

      // The reset runs even when no callback was given, and only after the callback returns.
      LockController.resetHandlers(this.lock);
   }

   @Override
   public void onSucc(Object result) {
      byte[] data = (byte[])result;
   }
}
