/*
 * Reports auto-unlock failures from the UnlockCallback side to AutoUnlockService. A failure is
 * logged against the service config and shown as an error notification naming the lock's alias.
 * Success is ignored.
 */
package com.elrifen.autounlock;

import com.elrifen.home.R;
import com.elrifen.home.business.smartlock.AutoUnlockService;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.util.AppUtils;

public final class AutoUnlockCallback implements UnlockCallback {
   public final AutoUnlockService service;

   public AutoUnlockCallback(AutoUnlockService service) {
      this.service = service;
   }

   @Override
   public void onSuccess(byte[] data) {
   }

   @Override
   public void onFail(AlfredError error) {
      AutoUnlockService service = this.service;
      service.logConfig(service.config, "Bluetooth device authentication failed.");
      // The notification text fills a string template with config.getAlias(), so service.config
      // must be non-null when this runs.
      service.showErrorNotification2(AppUtils.getString(R.string.lock_auto_unlock_notification_error_auth_tmpl, service.config.getAlias()));
   }
}
