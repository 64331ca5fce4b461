/*
 * Static helpers that create and look up notification channels by fixed string ids and adjust
 * notification builders and a canvas, holding no state. The fallback and availability channels
 * each have a create method and a get method that share one id. A get returns null until a channel
 * with that id has been registered with the NotificationManager, so creation and registration must
 * come first.
 */
package com.elrifen.jni.compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Canvas;
import android.graphics.RectF;

public final class NotificationCompat {

    public static NotificationChannel createFallbackChannel(String name) {
        // Uses default importance, unlike the availability and notice channels below, which use
        // high importance.
        return new NotificationChannel("fcm_fallback_notification_channel", name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static Notification.Builder setBadgeIconNone(Notification.Builder builder) {
        return builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
    }

    public static NotificationChannel getAvailabilityChannel(NotificationManager nm) {
        return nm.getNotificationChannel("com.google.android.gms.availability");
    }

    public static NotificationChannel createAvailabilityChannel(String name) {
        return new NotificationChannel("com.google.android.gms.availability", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void setGroupAlertAll(Notification.Builder builder) {
        builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
    }

    public static void clipOutRect(Canvas canvas, RectF rect) {
        canvas.clipOutRect(rect);
    }

    public static Notification.Builder clearShortcutId(Notification.Builder builder) {
        // Passes null so the built notification carries no shortcut id, and returns the builder
        // for chaining.
        return builder.setShortcutId(null);
    }

    public static NotificationChannel getFallbackChannel(NotificationManager nm) {
        return nm.getNotificationChannel("fcm_fallback_notification_channel");
    }

    public static NotificationChannel createNoticeChannel(String noticeName) {
        return new NotificationChannel("Notice", noticeName, NotificationManager.IMPORTANCE_HIGH);
    }
}
