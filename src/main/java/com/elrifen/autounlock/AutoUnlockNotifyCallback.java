/*
 * Handles the lock's reply during One-Touch auto-unlock. A 16-byte block from the reply is checked
 * through the service's authHelper. On success it schedules the unlock status task and starts a
 * repeating UnlockRetryTask timer. On error, or when authentication fails, it logs and shows the
 * same auth-error notification as AutoUnlockCallback. The timer and its timerActive flag live on
 * AutoUnlockService, not here.
 */
package com.elrifen.autounlock;

import com.elrifen.home.R;
import com.elrifen.home.business.smartlock.AutoUnlockService;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.HandlerService;
import com.elrifen.jni.util.AppUtils;

import java.util.Timer;

public final class AutoUnlockNotifyCallback implements ActionCallback {
   public final AutoUnlockService service;

   public AutoUnlockNotifyCallback(AutoUnlockService service) {
      this.service = service;
   }

   @Override
   public void onError(byte cmd, AlfredError error) {
      AutoUnlockService service = this.service;
      service.logConfig(service.config, "Bluetooth device authentication failed.");
      service.showErrorNotification2(AppUtils.getString(R.string.lock_auto_unlock_notification_error_auth_tmpl, service.config.getAlias()));
   }

   @Override
   public void onData(byte cmd, byte[] data) {
      AutoUnlockService service = this.service;
      // The handler for command byte 8 is removed before the payload is checked, so it is gone on
      // both the success and the failure path.
      service.bleConnection.removeHandler((byte)8);
      // Authentication data: 16 bytes from offset 4
      byte[] payload = new byte[16];
      // data must hold at least 20 bytes (offset 4 plus 16), or arraycopy throws before any
      // logging or notification.
      System.arraycopy(data, 4, payload, 0, 16);
      if(service.authHelper.authenticate(payload)) {
         AppUtils.format("# We got password3");
         service.logConfig(service.config, "One-Touch Unlock trying to unlock.");
         // statusTask runs on the main thread 250 ms after this post.
         HandlerService.postOnMain(250L, service.statusTask);
         // timerActive keeps a repeated successful reply from starting a second timer. The first
         // UnlockRetryTask run comes 5 s after scheduling, then every 5 s.
         if(!service.timerActive) {
            service.timer = new Timer();
            service.timer.schedule(new UnlockRetryTask(service), 5000L, 5000L);
            service.timerActive = true;
         }
      } else {
         service.logConfig(service.config, "Bluetooth device authentication failed.");
         service.showErrorNotification2(AppUtils.getString(R.string.lock_auto_unlock_notification_error_auth_tmpl, service.config.getAlias()));
      }

   }
}
