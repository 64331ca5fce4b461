/*
 * Adapts an ActionCallback to a Converter: onError maps to onFail and onData maps to onSucc, and
 * the command byte is dropped.
 */
package com.elrifen.autounlock;

import com.elrifen.home.business.smartlock.LockController;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.async.ResultCallback;

/**
 * Forwards the weekly schedule result, then calls LockController.resetHandlers on the lock whatever
 * the outcome.
 */
public final class NotifyDisconnectCallback implements ActionCallback {
   public final Converter callback;
   public final LockController lock;

   public NotifyDisconnectCallback(LockController lock, Converter callback) {
      this.lock = lock;
      this.callback = callback;
   }

   @Override
   public void onError(byte cmd, AlfredError error) {
      ResultCallback callback = this.callback;
      if(callback != null) {
         // The caller sees the result before resetHandlers runs. A null callback skips only the
         // forwarding, not the reset.
         callback.onFail(error);
      }

      LockController.resetHandlers(this.lock);
   }

   @Override
   public void onData(byte cmd, byte[] data) {
      ResultCallback callback = this.callback;
      if(callback != null) {
         // The raw reply bytes are passed on unchanged.
         callback.onSucc(data);
      }

      LockController.resetHandlers(this.lock);
   }
}
