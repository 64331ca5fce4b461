/*
 * Handles the outcome of a one-touch unlock for an AutoUnlockService. It logs the result against
 * the service's current config and shows the user a notice.
 */
package com.elrifen.autounlock;

import android.text.TextUtils;

import com.elrifen.home.R;
import com.elrifen.home.business.smartlock.AutoUnlockService;
import com.elrifen.home.model.AlfredError;
import com.elrifen.jni.async.HandlerService;
import com.elrifen.jni.util.AppUtils;

public final class OneTouchUnlockCallback implements UnlockCallback {

    public final AutoUnlockService service;

    public OneTouchUnlockCallback(AutoUnlockService service) {
        this.service = service;
    }

    @Override
    public void onSuccess(byte[] result) {
        service.logConfig(service.config, "One-Touch Unlock unlocked successfully.");
        // Falls back to the generic text when the alias is empty, so the template is never filled
        // with a blank name.
        String notification = TextUtils.isEmpty(service.config.getAlias())
                ? AppUtils.getString(R.string.lock_auto_unlock_notification_touch)
                : AppUtils.getString(R.string.lock_auto_unlock_notification_touch_tmpl, service.config.getAlias());
        service.showNotification(notification);
        // 开锁成功，1分钟后执行 successTask
        HandlerService.postOnMain(60000, service.successTask);
    }

    @Override
    public void onFail(AlfredError errInfo) {
        // The error description goes only to the log. The user notice names the lock alias and is
        // shown through showErrorNotification2.
        service.logConfigEventFormatted(service.config, "One-Touch Unlock unlocked failed(%s).", errInfo.toDescription());
        String notification = AppUtils.getString(R.string.lock_auto_unlock_notification_error_open_tmpl, service.config.getAlias());
        service.showErrorNotification2(notification);
    }

}
