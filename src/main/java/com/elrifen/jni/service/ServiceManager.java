package com.elrifen.jni.service;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.elrifen.home.R;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.compat.NotificationCompat;
import com.elrifen.jni.util.AppUtils;

/**
 * Prepares what the app's services post to: the "Notice" notification channel.
 */
public final class ServiceManager {
    public static volatile ServiceManager instance;

    public static ServiceManager getInstance() {
        if (instance == null) {
            synchronized (ServiceManager.class) {
                if (instance == null) {
                    instance = new ServiceManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) SessionApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(NotificationCompat.createNoticeChannel(AppUtils.getString(R.string.notification_channel_notice)));
        }
    }
}
