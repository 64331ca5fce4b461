package com.elrifen.home.devices;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elrifen.home.R;
import com.elrifen.home.ui.family.FamilyMemberToShareActivity;
import com.elrifen.home.ui.kdslock.KdsLockRecordsActivity;
import com.elrifen.home.ui.kdslock.KdsLockSettingsActivity;
import com.elrifen.stubs.LockStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 4: the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest extends Phone {

    @Test
    public void showsTheLockAndOperatesIt() throws Exception {
        LockStandIn lock = lock("Front door", "C4:7F:51:00:02:01");
        lock.battery = 64;
        Activity main = signIn("Front door");
        pass(2000);
        tap(row(main, "Front door").findViewById(R.id.view_device_card));
        Activity screen = nextScreen();
        View button = screen.findViewById(R.id.btn_dev_operate), away = screen.findViewById(R.id.img_dev_away);

        // Out of reach, the first tap connects; the screen then shows what the lock reported.
        tap(button);
        await("connected", 10000, () -> lock.isConnected() && text(screen.getWindow().getDecorView(), R.id.txt_dev_battery).equals("64%"));
        assertFalse(button.isActivated()); // locked
        pass(2000);

        // Away mode: the first tap explains it, the second sets it on the lock.
        tap(away);
        assertFalse(dialogText().isEmpty());
        tap(away);
        await("away mode on", 10000, () -> lock.awayMode && away.isActivated());

        pass(4000);
        tap(button);
        await("unlocked", 10000, () -> !lock.locked && button.isActivated() && button.getVisibility() == View.VISIBLE);

        // Records, settings and sharing open their screens on this lock.
        int[] actions = {R.id.btn_dev_record, R.id.btn_dev_setting, R.id.btn_dev_share};
        Class<?>[] screens = {KdsLockRecordsActivity.class, KdsLockSettingsActivity.class, FamilyMemberToShareActivity.class};
        pass(2000);
        for (int i = 0; i < actions.length; i++) {
            tap(screen.findViewById(actions[i]));
            Intent next = nextIntent();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(lock.did, next.getStringExtra("LockID"));
        }
    }
}
