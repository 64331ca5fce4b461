package com.elrifen.home.devices;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.kdslock.BleTaskActivity;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.LockStandIn;
import com.elrifen.stubs.PhoneLauncher;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The phone side of the device tests: the cloud and locks, signing in through the app and
 *  waiting on it as a user would. A tall screen shows the whole device list. */
@Config(qualifiers = "w360dp-h1600dp")
abstract class Phone {
    static final String USER = "owner@example.com", PASSWORD = "Secret-123";
    CloudStandIn cloud;
    CloudStandIn.Account account;
    final List<LockStandIn> locks = new ArrayList<>();

    @Before
    public void startCloud() throws Exception {
        cloud = CloudStandIn.start(PhoneLauncher.CLOUD_PORT);
        account = cloud.addAccount(USER, PASSWORD);
    }

    @After
    public void closeApp() throws Exception {
        for (LockStandIn l : locks) l.dropLink(); // the app lets go of its link and heartbeat
        pass(300);
        PhoneLauncher.closeAll();
        cloud.stop();
    }

    /** A lock of the user's (advertising), or shared with the user when a key level is given. */
    LockStandIn lock(String alias, String mac) {
        LockStandIn l = new LockStandIn("KDS-" + alias.replace(' ', '-'), mac);
        cloud.device.add(account, l, l.hostRecord(alias));
        l.advertise();
        locks.add(l);
        return l;
    }

    LockStandIn sharedLock(String alias, String mac, long validUntil) {
        LockStandIn l = new LockStandIn("KDS-" + alias.replace(' ', '-'), mac);
        cloud.device.add(account, l, l.sharedRecord(alias, 0, validUntil));
        l.advertise();
        locks.add(l);
        return l;
    }

    /** Opens the app from the launcher and signs in; returns the main screen once the device
     *  list shows a row named by the given text. */
    Activity signIn(String firstRow) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT", "android.permission.NEARBY_WIFI_DEVICES", "android.permission.POST_NOTIFICATIONS");
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1)); // the phone has been on a while
        // A fresh phone: no account stored and no app events or Bluetooth tasks left from an
        // earlier test (statics outlive a test; a task still running then blocks every new one).
        ApiHolder.getAccountDao().deleteAll();
        EventBus.getDefault().removeAllStickyEvents();
        BleTaskActivity.taskQueue.clear();
        Activity signIn = PhoneLauncher.launchAndRoute(20000);
        ((EditText) signIn.findViewById(R.id.input_sign_in_username)).setText(USER);
        ((EditText) signIn.findViewById(R.id.input_sign_in_password)).setText(PASSWORD);
        signIn.findViewById(R.id.btn_sign_in).performClick();
        Activity main = follow(signIn, 20000);
        await("the device list", 20000, () -> row(main, firstRow) != null && locks.stream().allMatch(l ->
                DeviceManagerFacade.getInstance().getLock(l.did) != null && DeviceManagerFacade.getInstance().getLock(l.did).getDetailFlag() == 2));
        return main;
    }

    /** Opens each screen the app starts until none is started for a second. */
    static Activity follow(Activity current, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms, quiet = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quiet < 1000) {
            tick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) { // not the system's own screens
                current = PhoneLauncher.start(next);
                quiet = System.currentTimeMillis();
            }
        }
        return current;
    }

    /** The device list row whose name shows the text, or null. */
    static View row(Activity main, String name) {
        RecyclerView list = main.findViewById(R.id.view_device_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.txt_dev_name);
            if (t != null && t.getText().toString().equals(name)) return list.getChildAt(i);
        }
        return null;
    }

    /** Whether the screen shows the text anywhere (a snackbar included). */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** The text of the dialog on top, or "". */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return "";
        StringBuilder s = new StringBuilder();
        collect(d.getWindow().getDecorView(), s);
        return s.toString();
    }

    private static void collect(View v, StringBuilder s) {
        if (v instanceof TextView) s.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), s);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The screen the app asked to start next (not opened), or null. */
    static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The screen the app started last (opened), or null. */
    static Activity nextScreen() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : PhoneLauncher.start(next);
    }

    /** Lets time pass on the phone until the condition holds; fails after the time. */
    void await(String what, long ms, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what + state());
            tick();
        }
    }

    /** What the app and the locks hold, for a failure message. */
    String state() {
        StringBuilder s = new StringBuilder();
        for (LockStandIn l : locks) {
            KdsLock k = DeviceManagerFacade.getInstance().getLock(l.did);
            s.append("\n").append(l.name).append(": app status ").append(k == null ? "-" : k.getStatus() + " channel " + k.getChannel())
                    .append("; lock locked ").append(l.locked).append(" connected ").append(l.isConnected()).append(" took ").append(l.commands);
        }
        BleTaskActivity.BleTask t = BleTaskActivity.peekTask();
        return s.append("\nBLE task ").append(t == null ? "-" : t.action + " state " + t.state).toString();
    }

    /** Lets the given time pass on the phone. */
    static void pass(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) tick();
    }

    /** 20 ms on the phone: the main looper's clock moves with the wall clock, so delayed posts,
     *  timers and timeouts run as they would on a phone. */
    static void tick() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
    }

    static void tap(View v) throws InterruptedException {
        v.performClick();
        tick();
    }
}
