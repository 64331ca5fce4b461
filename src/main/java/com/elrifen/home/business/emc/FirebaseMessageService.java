/*
 * Turns incoming Firebase push messages into app events and system notifications, and records the
 * push token when it changes. A message is handled only when it carries a notification payload.
 * Its data entry "type" picks which event, if any, goes onto the default EventBus. Every handled
 * message, known type or not, then becomes a notification that opens MainActivity. A new token is
 * saved in SharedPrefs and either reported through TaskExecutor at once or, if MainActivity is not
 * open, signalled with a sticky ResetEvent.
 */
package com.elrifen.home.business.emc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.model.EventMessageType;
import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.jni.async.SessionApplication;
import org.greenrobot.eventbus.EventBus;
import com.elrifen.jni.events.AccountLoginEvent;
import com.elrifen.jni.event.DevicesChangedEvent;
import com.elrifen.jni.event.RefreshDevicesEvent;
import com.elrifen.jni.events.ResetEvent;
import com.elrifen.jni.tasks.TaskExecutor;
import com.elrifen.jni.util.SharedPrefs;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FirebaseMessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMsg) {
        RemoteMessage.Notification notification = remoteMsg.getNotification();
        // Data-only messages end here: no event is posted and no notification is shown.
        if (notification == null) {
            return;
        }
        BaseTaskObject executor = TaskExecutor.getInstance();
        String title = notification.getTitle();
        String message = notification.getBody();
        Map<String, String> extras = remoteMsg.getData();
        executor.trace("onMessageReceived(\"%s\", \"%s\")", title, message);

        Object event;
        String sType = extras.get("type");
        // The switch only decides which bus event, if any, to post; the notification further down
        // is built for every case.
        final EventMessageType eventType = EventMessageType.valueFrom(sType);
        switch (eventType) {
            case NOTICE_ACCOUNT_LOGIN: {
                event = new AccountLoginEvent();
                // Sticky, so a subscriber that registers after the push still receives the login
                // notice.
                EventBus.getDefault().postSticky(event);
                break;
            }
            case NOTICE_SHAREKEY_ACTIVE: {
                event = new RefreshDevicesEvent();
                EventBus.getDefault().post(event);
                break;
            }
            case NOTICE_SLAVE_SHAREKEY_DEL: {
                event = new RefreshDevicesEvent();
                EventBus.getDefault().post(event);
                break;
            }
            case NOTICE_OWNER_DEL_SHAREKEY: {
                event = new DevicesChangedEvent(true);
                EventBus.getDefault().post(event);
                break;
            }
            // Warnings and door-opened notices post no event; they only produce the notification
            // below.
            case WARN_FROZEN:
            case WARN_DEFENSE:
            case WARN_HIJACK:
            case WARN_BROKEN:
            case WARN_LOWPOWER:
            case WARN_MECHANICAL_UNLOCK:
            case WARN_MECHANICAL_MALFUNCTION:

            case NOTICE_SHAREKEY_OPEN:

            case NOTICE_DOOR_OPENED_TOUCHKEY_MEM:
            case NOTICE_DOOR_OPENED_ACCESSCARD_MEM:
            case NOTICE_DOOR_OPENED_PINKEY_MEM:

            case NOTICE_DOOR_OPENED_MANUAL:
            case NOTICE_DOOR_OPENED_TOUCHKEY:
            case NOTICE_DOOR_OPENED_ACCESSCARD:
            case NOTICE_DOOR_OPENED_PINKEY:
                break;
            default: {
                // Unknown types are logged but still fall through to the notification.
                executor.error("Unknown message event type \"%s\"", sType);
            }
        }

        EventMessageType msgType = EventMessageType.valueFrom(extras.get("type"));
        // Id and request code both come from the type, so a newer push of the same type replaces
        // the earlier notification, and FLAG_CANCEL_CURRENT replaces its PendingIntent too.
        int notifyId = msgType.toType();
        int requestCode = msgType.toType();
        Intent targetIntent = new Intent();
        targetIntent.setClass(SessionApplication.instance, MainActivity.class);
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from API 23, so it is only added there.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pdtIntent = PendingIntent.getActivity(SessionApplication.instance, requestCode, targetIntent, flags);

        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(SessionApplication.instance, "Notice");
        notiBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notiBuilder.setContentTitle(title);
        notiBuilder.setContentText(message);
        notiBuilder.setAutoCancel(true);
        notiBuilder.setContentIntent(pdtIntent);
        Notification notification2 = notiBuilder.build();
        // The string is the value of Context.NOTIFICATION_SERVICE; a null manager skips showing
        // without any error.
        NotificationManager oldNotiMgr = (NotificationManager) SessionApplication.instance.getSystemService("notification");
        if (oldNotiMgr != null) {
            oldNotiMgr.notify(notifyId, notification2);
        }
    }

    @Override
    public void onNewToken(String token) {
        TaskExecutor instance = TaskExecutor.getInstance();
        instance.trace("onTokenChanged: %s", token);
        // The token is persisted first, whichever path below is taken.
        SharedPrefs.put("emc-push-token", token);
        // With MainActivity open the executor is told directly; otherwise a sticky ResetEvent
        // waits on the bus for the next subscriber.
        if (SessionApplication.isActivityOpen(MainActivity.class)) {
            instance.notifyTokenChanged();
        } else {
            EventBus.getDefault().postSticky(new ResetEvent());
        }
    }
}
