package com.elrifen.home.inbox;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.elrifen.home.business.emc.FirebaseMessageService;
import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.jni.event.DevicesChangedEvent;
import com.elrifen.jni.event.RefreshDevicesEvent;
import com.elrifen.jni.events.AccountLoginEvent;
import com.elrifen.jni.util.SharedPrefs;
import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.PhoneLauncher;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: what the messaging service does with a message and with a new token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(PhoneLauncher.CLOUD_PORT);
    }

    @After
    public void tearDown() {
        PhoneLauncher.closeAll();
        cloud.stop();
    }

    /** Records the events a push message posts. */
    public static class Recorder {
        final List<Object> events = new ArrayList<>();

        @Subscribe(sticky = true)
        public void on(AccountLoginEvent e) { events.add(e); }

        @Subscribe
        public void on(RefreshDevicesEvent e) { events.add(e); }

        @Subscribe
        public void on(DevicesChangedEvent e) { events.add(e); }
    }

    /** A message as the messaging library hands it over: notification and data in one bundle. */
    static RemoteMessage message(int type, String title) {
        Bundle b = new Bundle();
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", title);
        b.putString("gcm.n.body", title + " (body)");
        b.putString("type", String.valueOf(type));
        return new RemoteMessage(b);
    }

    @Test
    public void eachMessageTypePostsItsEventAndANoticeThatOpensTheMainScreen() throws Exception {
        InboxTest.launch();
        FirebaseMessageService service = Robolectric.buildService(FirebaseMessageService.class).create().get();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notices = shadowOf(manager);
        Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);
        try {
            Object[][] cases = {{1, AccountLoginEvent.class}, {2, RefreshDevicesEvent.class},
                    {3, RefreshDevicesEvent.class}, {4, DevicesChangedEvent.class}, {104, null}};
            for (Object[] c : cases) {
                int type = (Integer) c[0];
                recorder.events.clear();
                service.onMessageReceived(message(type, "Message " + type));

                assertEquals(c[1] == null ? List.of() : List.of(c[1]), recorder.events.stream().map(Object::getClass).toList());
                Notification n = notices.getNotification(type);
                assertNotNull(n);
                assertEquals("Notice", n.getChannelId());
                assertEquals("Message " + type, n.extras.getString(Notification.EXTRA_TITLE));
                assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
            }
            assertNotNull(manager.getNotificationChannel("Notice"));
        } finally {
            EventBus.getDefault().unregister(recorder);
        }
    }

    @Test
    public void aNewTokenIsStoredAndRegisteredForTheSignedInAccount() throws Exception {
        cloud.addAccount(InboxTest.USER, InboxTest.PASSWORD);
        FirebaseMessageService service = Robolectric.buildService(FirebaseMessageService.class).create().get();
        // A token that comes before sign-in is kept and registered once the main screen opens.
        service.onNewToken("token-1");
        assertEquals("token-1", SharedPrefs.get("", "emc-push-token"));
        InboxTest.signIn();
        InboxTest.waitFor(() -> tokens().contains("token-1"));

        service.onNewToken("token-2");
        InboxTest.waitFor(() -> tokens().contains("token-2"));
        assertEquals("token-2", SharedPrefs.get("", "emc-push-token"));
    }

    private Set<String> tokens() {
        synchronized (cloud) {
            return Set.copyOf(cloud.inbox.pushTokens.getOrDefault(InboxTest.USER, Set.of()));
        }
    }
}
