package com.elrifen.home.devices;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrifen.home.R;
import com.elrifen.home.ui.family.FamilyMemberToShareActivity;
import com.elrifen.home.ui.kdslock.KdsLockMainActivity;
import com.elrifen.home.ui.kdslock.KdsLockRecordsActivity;
import com.elrifen.home.ui.kdslock.KdsLockSettingsActivity;
import com.elrifen.stubs.LockStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

/** Job 1: the device list tab. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest extends Phone {

    @Test
    public void listsHostSharedLocksAndGatewaysFollowsStatusRefreshesAndOpensRowScreens() throws Exception {
        LockStandIn front = lock("Front door", "C4:7F:51:00:00:01");
        sharedLock("Beach house", "C4:7F:51:00:00:02", System.currentTimeMillis() / 1000 + 10 * 86400);
        cloud.device.addGateway(account, "GW0001", "Hall gateway", front);
        Activity main = signIn("Front door");
        await("shared lock and gateway rows", 10000, () -> row(main, "Beach house") != null && row(main, "Hall gateway") != null);

        // The gateway reports the lock's state, polled every 2 s.
        await("locked through the gateway", 10000, () -> text(row(main, "Front door"), R.id.txt_dev_status).equals(string(R.string.lock_status_locked)));
        front.locked = false;
        await("unlocked through the gateway", 10000, () -> text(row(main, "Front door"), R.id.txt_dev_status).equals(string(R.string.lock_status_unlocked)));

        // Pull to refresh brings a lock added meanwhile.
        lock("Back door", "C4:7F:51:00:00:03");
        SwipeRefreshLayout refresh = main.findViewById(R.id.view_device_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        await("the new lock", 10000, () -> row(main, "Back door") != null);

        // Row actions open their screens on the lock.
        View back = row(main, "Back door");
        int[] actions = {R.id.view_device_card, R.id.btn_dev_setting, R.id.btn_dev_record, R.id.btn_dev_share};
        Class<?>[] screens = {KdsLockMainActivity.class, KdsLockSettingsActivity.class, KdsLockRecordsActivity.class, FamilyMemberToShareActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tap(back.findViewById(actions[i]));
            Intent screen = nextIntent();
            assertEquals(screens[i].getName(), screen.getComponent().getClassName());
            assertEquals(locks.get(2).did, screen.getStringExtra("LockID"));
        }
        tap(row(main, "Beach house").findViewById(R.id.view_device_card));
        Intent shared = nextIntent();
        assertEquals(KdsLockMainActivity.class.getName(), shared.getComponent().getClassName());
        assertEquals(true, shared.getBooleanExtra("IsShared", false));
    }
}
