package com.elrifen.jni.channel;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * Builds the app's own notification channels (API 26 and later).
 */
public final class ChannelFactory {

    public static NotificationChannel addTipsChannel(String name) {
        return new NotificationChannel("Tips", name, NotificationManager.IMPORTANCE_DEFAULT);
    }
}
