package com.elrifen.home.devices;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;

import com.elrifen.home.R;
import com.elrifen.stubs.LockStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: what a connected lock reports, and the heartbeat that keeps the link. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends Phone {

    @Test
    public void statusAndAlarmReportsReachTheScreensAndTheHeartbeatRuns() throws Exception {
        LockStandIn lock = lock("Front door", "C4:7F:51:00:06:01");
        Activity main = signIn("Front door");
        tap(row(main, "Front door").findViewById(R.id.btn_dev_operate));
        await("connected", 10000, () -> lock.isConnected()
                && text(row(main, "Front door"), R.id.txt_dev_status).equals(string(R.string.lock_status_locked)));
        pass(2000);
        tap(row(main, "Front door").findViewById(R.id.view_device_card));
        Activity screen = nextScreen();
        View button = screen.findViewById(R.id.btn_dev_operate);

        // Opened by hand at the door: the list and the lock screen follow.
        lock.turnByHand(false);
        await("unlocked on both screens", 5000, () -> button.isActivated()
                && text(row(main, "Front door"), R.id.txt_dev_status).equals(string(R.string.lock_status_unlocked)));

        lock.alarm(0x84);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        await("the alarm notification", 5000, () -> shadowOf(notifications).getNotification(10002) != null);
        Notification alarm = shadowOf(notifications).getNotification(10002);
        assertEquals(string(R.string.record_type_alarm_violent), alarm.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The heartbeat every 5 s.
        int beats = (int) lock.commands.stream().filter(c -> c == 0xAA).count();
        pass(10500);
        int more = (int) lock.commands.stream().filter(c -> c == 0xAA).count() - beats;
        assertTrue("heartbeats in 10.5 s: " + more, more == 2 || more == 3);
    }
}
