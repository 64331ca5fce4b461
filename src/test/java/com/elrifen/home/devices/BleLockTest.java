package com.elrifen.home.devices;

import android.app.Activity;
import android.view.View;

import com.elrifen.home.R;
import com.elrifen.home.ui.kdslock.KdsLockMainActivity;
import com.elrifen.stubs.LockStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 2: unlocking and locking over Bluetooth, from the list and from the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class BleLockTest extends Phone {

    /** The first tap on a lock out of reach connects (scan, connect, auth, base info). */
    void connect(Activity main, String name, LockStandIn lock) throws InterruptedException {
        tap(row(main, name).findViewById(R.id.btn_dev_operate));
        await("the lock connected", 10000, () -> lock.isConnected()
                && text(row(main, name), R.id.txt_dev_status).equals(string(R.string.lock_status_locked)));
        pass(6000); // operations are 6 s apart
    }

    @Test
    public void unlocksFromTheListAndLocksFromTheLockScreen() throws Exception {
        LockStandIn lock = lock("Front door", "C4:7F:51:00:01:01");
        Activity main = signIn("Front door");
        connect(main, "Front door", lock);

        tap(row(main, "Front door").findViewById(R.id.btn_dev_operate));
        await("unlocked", 10000, () -> !lock.locked
                && text(row(main, "Front door"), R.id.txt_dev_status).equals(string(R.string.lock_status_unlocked)));

        pass(2000);
        tap(row(main, "Front door").findViewById(R.id.view_device_card));
        Activity screen = nextScreen();
        assertEquals(KdsLockMainActivity.class, screen.getClass());
        View button = screen.findViewById(R.id.btn_dev_operate);
        assertTrue(state(), button.isActivated()); // shows the lock open
        pass(6000);
        tap(button);
        await("locked from the lock screen", 10000, () -> lock.locked && !button.isActivated() && button.getVisibility() == View.VISIBLE);
    }

    @Test
    public void expiredShareIsRefusedWithItsMessage() throws Exception {
        LockStandIn lock = sharedLock("Beach house", "C4:7F:51:00:01:02", System.currentTimeMillis() / 1000 - 3600);
        Activity main = signIn("Beach house");
        connect(main, "Beach house", lock);

        tap(row(main, "Beach house").findViewById(R.id.btn_dev_operate));
        await("the refusal", 10000, () -> dialogText().contains(string(R.string.shared_key_permission_denied)));
        await("the link dropped", 5000, () -> !lock.isConnected());
        assertTrue(lock.locked);
    }

    @Test
    public void lockThatDoesNotAnswerTimesOut() throws Exception {
        LockStandIn lock = lock("Front door", "C4:7F:51:00:01:03");
        Activity main = signIn("Front door");
        connect(main, "Front door", lock);
        lock.answering = false;

        tap(row(main, "Front door").findViewById(R.id.btn_dev_operate));
        await("the failure message", 15000, () -> shows(main.getWindow().getDecorView(), string(R.string.lock_app_unlock_failed)));
        assertEquals(string(R.string.lock_status_locked), text(row(main, "Front door"), R.id.txt_dev_status));
        assertFalse(lock.commands.contains(2));
    }
}
