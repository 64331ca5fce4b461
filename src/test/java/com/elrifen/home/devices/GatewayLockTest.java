package com.elrifen.home.devices;

import android.app.Activity;

import com.elrifen.home.R;
import com.elrifen.stubs.LockStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

/** Job 3: unlocking and locking through the gateway the lock is assigned to. */
@RunWith(RobolectricTestRunner.class)
public class GatewayLockTest extends Phone {

    @Test
    public void unlocksThroughTheGatewayAndReportsAFailedCommand() throws Exception {
        LockStandIn lock = lock("Front door", "C4:7F:51:00:03:01");
        cloud.device.addGateway(account, "GW0003", "Hall gateway", lock);
        Activity main = signIn("Front door");
        await("locked through the gateway", 10000, () -> text(row(main, "Front door"), R.id.txt_dev_status).equals(string(R.string.lock_status_locked)));

        tap(row(main, "Front door").findViewById(R.id.btn_dev_operate));
        await("unlocked through the gateway", 20000, () -> !lock.locked
                && text(row(main, "Front door"), R.id.txt_dev_status).equals(string(R.string.lock_status_unlocked)));
        assertFalse(lock.isConnected()); // never over Bluetooth

        // The gateway reaches the lock no more: the command fails with its message.
        lock.answering = false;
        pass(6000);
        tap(row(main, "Front door").findViewById(R.id.btn_dev_operate));
        await("the failure message", 20000, () -> dialogText().contains(string(R.string.lock_app_lock_failed)));
        assertFalse(lock.locked);
    }
}
