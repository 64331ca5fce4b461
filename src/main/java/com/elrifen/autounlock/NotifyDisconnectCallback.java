package com.elrifen.autounlock;

import com.elrifen.home.business.smartlock.LockController;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.async.ResultCallback;
import com.elrifen.jni.data.ScheduleHelper.WeeklyScheduleCallback;

/**
 * Forwards the weekly schedule result, then calls LockController.initialize on the lock whatever
 * the outcome.
 */
public final class NotifyDisconnectCallback implements ActionCallback {
   public final Converter callback;
   public final LockController lock;

   public NotifyDisconnectCallback(LockController lock, WeeklyScheduleCallback callback) {
      this.lock = lock;
      this.callback = callback;
   }

   @Override
   public void onError(byte cmd, AlfredError error) {
      ResultCallback callback = this.callback;
      if(callback != null) {
         callback.onFail(error);
      }

      // The lock is initialized again after an error as well as after data.
      LockController.initialize(this.lock);
   }

   @Override
   public void onData(byte cmd, byte[] data) {
      ResultCallback callback = this.callback;
      if(callback != null) {
         callback.onSucc(data);
      }

      LockController.initialize(this.lock);
   }
}
