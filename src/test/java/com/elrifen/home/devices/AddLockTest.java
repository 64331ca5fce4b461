package com.elrifen.home.devices;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.ui.add.lock.AddLockActivity;
import com.elrifen.home.ui.kdslock.KdsLockMainActivity;
import com.elrifen.jni.binding3.AdminCodeFragment;
import com.elrifen.jni.binding3.BindSuccessFragment;
import com.elrifen.jni.binding3.PairingFragment;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.stubs.LockStandIn;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a lock: the add-device screen, the scan, the admin code, pairing and the lock's name. */
@RunWith(RobolectricTestRunner.class)
public class AddLockTest extends Phone {

    /** A lock fresh from the factory, advertising; the cloud knows it from its maker. */
    LockStandIn newLock(String mac) {
        LockStandIn l = new LockStandIn("KDS-New", mac);
        l.paired = false;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        synchronized (cloud) {
            cloud.device.made.put(l.deviceId, l);
        }
        l.advertise();
        locks.add(l);
        return l;
    }

    /** From the main menu through the add-device screen to the scan; returns the lock's row. */
    View scan(Activity main, AddLockActivity[] add, LockStandIn lock) throws InterruptedException {
        shadowOf(main).clickMenuItem(R.id.main_add_device);
        Activity devices = follow(main, 3000);
        tap(((RecyclerView) devices.findViewById(R.id.view_add_device_list)).getChildAt(0).findViewById(R.id.card_add_device_item));
        AddLockActivity a = add[0] = (AddLockActivity) follow(devices, 3000);
        await("the prepare step", 5000, () -> a.findViewById(R.id.btn_next_confirm) != null);
        tap(a.findViewById(R.id.btn_next_confirm));
        View[] row = new View[1];
        await("the lock in the scan list", 30000, () -> (row[0] = scanRow(a, lock.deviceId)) != null);
        return row[0];
    }

    static View scanRow(Activity a, String name) {
        RecyclerView list = a.findViewById(R.id.view_binding_ble_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View t = list.getChildAt(i).findViewById(R.id.txt_label_name);
            if (t != null && shows(t, name)) return list.getChildAt(i);
        }
        return null;
    }

    static <F extends Fragment> F shown(AddLockActivity a, Class<F> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isResumed() && f.getView() != null) return type.cast(f);
        return null;
    }

    @Test
    public void addsALockFromTheAddDeviceScreen() throws Exception {
        lock("Front door", "C4:7F:51:00:02:01");
        Activity main = signIn("Front door");
        LockStandIn lock = newLock("C4:7F:51:00:02:02");
        lock.keys.put(1, new java.util.TreeMap<>(java.util.Map.of(0, "135790"))); // PIN 0 on weekdays 8:00-18:30
        lock.schedules.put(0, new byte[]{0x0C, 0, 0, 1, 0x3E, 8, 0, 18, 30});
        AddLockActivity[] a = new AddLockActivity[1];
        tap(scan(main, a, lock).findViewById(R.id.view_device_card));

        await("the pairing to finish", 70000, () -> shown(a[0], BindSuccessFragment.class) != null);
        assertTrue(lock.paired);
        BindSuccessFragment done = shown(a[0], BindSuccessFragment.class);
        done.aliasInput.setText("Back door");
        tap(done.finishButton);
        Activity screen = follow(a[0], 15000);
        assertEquals(KdsLockMainActivity.class, screen.getClass());
        synchronized (cloud) {
            JsonObject record = account.devices.get(1);
            assertEquals("Back door", record.getAsJsonObject("device").get("alias").getAsString());
            assertEquals(lock.hostRecord("").getAsJsonObject("detail").getAsJsonObject("extend").get("password2"),
                    record.getAsJsonObject("detail").getAsJsonObject("extend").get("password2"));
            JsonObject key = record.getAsJsonObject("detail").getAsJsonObject("extend").getAsJsonArray("keys").get(0).getAsJsonObject();
            assertEquals(List.of(0, 0, 2), List.of(key.get("index").getAsInt(), key.get("scheduleid").getAsInt(), key.get("scheduletype").getAsInt())); // read at pairing
        }
        await("the lock in the device list", 10000, () -> row(main, "Back door") != null);
    }

    @Test
    public void aWrongAdminCodeIsRefusedAndTheRightOnePairs() throws Exception {
        lock("Front door", "C4:7F:51:00:02:03");
        Activity main = signIn("Front door");
        LockStandIn lock = newLock("C4:7F:51:00:02:04");
        lock.adminCode = "24680135";
        AddLockActivity[] a = new AddLockActivity[1];
        tap(scan(main, a, lock).findViewById(R.id.view_device_card));

        await("the admin code step", 15000, () -> shown(a[0], AdminCodeFragment.class) != null);
        AdminCodeFragment code = shown(a[0], AdminCodeFragment.class);
        code.adminCodeInput.setText("11111111");
        tap(code.checkButton);
        await("the refusal", 10000, () -> dialogText().contains(string(R.string.binding_lock_check_admin_code_error)));
        assertFalse(lock.paired);
        code.adminCodeInput.setText("24680135");
        tap(code.checkButton);
        await("pairing", 10000, () -> shown(a[0], PairingFragment.class) != null && lock.paired);
    }

    @Test
    public void aLockAnotherAccountBoundCannotBeAdded() throws Exception {
        lock("Front door", "C4:7F:51:00:02:05");
        Activity main = signIn("Front door");
        LockStandIn lock = newLock("C4:7F:51:00:02:06");
        synchronized (cloud) {
            cloud.addAccount("neighbour@example.com", "Secret-456").devices.add(lock.hostRecord("Their door"));
        }
        AddLockActivity[] a = new AddLockActivity[1];
        View row = scan(main, a, lock);
        assertEquals(string(R.string.binding_lock_scanning_binded), text(row, R.id.txt_label_tail));
        tap(row.findViewById(R.id.view_device_card));
        await("the message", 5000, () -> shows(a[0].getWindow().getDecorView(), string(R.string.binding_lock_scanning_binded_tips)));
        assertFalse(lock.commands.contains(0x13));
        assertFalse(lock.isConnected());
    }

    @Test
    public void aLockThatStopsAnsweringTimesOutAndARetryPairs() throws Exception {
        lock("Front door", "C4:7F:51:00:02:07");
        Activity main = signIn("Front door");
        LockStandIn lock = newLock("C4:7F:51:00:02:08");
        AddLockActivity[] a = new AddLockActivity[1];
        tap(scan(main, a, lock).findViewById(R.id.view_device_card));

        await("authentication", 15000, () -> shown(a[0], PairingFragment.class) != null && shown(a[0], PairingFragment.class).step >= 8);
        lock.answering = false; // each later command runs into its timeout, and together they outlast the countdown
        for (long end = System.currentTimeMillis() + 30000; !dialogText().contains(string(R.string.error_request_timeout)); Thread.sleep(20)) {
            assertTrue("the countdown to run out", System.currentTimeMillis() < end);
            // The phone's clock runs at 5 times the wall clock's; the app checks command timeouts on a wall-clock timer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        synchronized (cloud) {
            assertEquals(1, account.devices.size());
        }
        lock.answering = true;
        tap(shown(a[0], PairingFragment.class).getView().findViewById(R.id.btn_binding_failed_retry));
        await("the pairing to finish", 70000, () -> shown(a[0], BindSuccessFragment.class) != null);
    }

    /** While the wizard scans, the details another lock's refresh brings do not close it. */
    @Test
    public void detailsOfAnotherLockLeaveTheScanOpen() throws Exception {
        LockStandIn front = lock("Front door", "C4:7F:51:00:02:09");
        Activity main = signIn("Front door");
        LockStandIn lock = newLock("C4:7F:51:00:02:0A");
        AddLockActivity[] a = new AddLockActivity[1];
        scan(main, a, lock);

        KdsLock other = DeviceManagerFacade.getInstance().getLock(front.did);
        assertTrue(other.fetchDetails()); // as the device list does when the lock reports a change
        await("the other lock's details", 10000, () -> other.getDetailFlag() == 2);
        pass(500);
        assertFalse("the wizard was closed", a[0].isFinishing());
        assertEquals(2, a[0].step);
    }
}
