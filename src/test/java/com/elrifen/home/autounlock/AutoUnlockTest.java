package com.elrifen.home.autounlock;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elrifen.home.R;
import com.elrifen.home.business.smartlock.AutoUnlockService;
import com.elrifen.home.model.AutoUnlockConfig;
import com.elrifen.home.ui.autounlock.AutoUnlockLimitFragment;
import com.elrifen.home.ui.autounlock.AutoUnlockServiceDebugActivity;
import com.elrifen.home.ui.autounlock.KdsLockAutoUnlockAboutActivity;
import com.elrifen.home.ui.autounlock.KdsLockAutoUnlockActivity;
import com.elrifen.home.ui.autounlock.KdsLockAutoUnlockLimitActivity;
import com.elrifen.home.ui.autounlock.KdsLockAutoUnlockLocationActivity;
import com.elrifen.home.ui.autounlock.KdsLockAutoUnlockTutorialsActivity;
import com.elrifen.home.ui.autounlock.LocationDebugActivity;
import com.elrifen.home.ui.kdslock.KdsLockSettingsActivity;
import com.elrifen.jni.autounlock.AutoUnlockConflictDialog;
import com.elrifen.jni.data.AutoUnlockManager;
import com.elrifen.jni.devicelist.DeviceListFragment;
import com.elrifen.jni.devicelist.DeviceListRefreshListener;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.LockStandIn;
import com.elrifen.stubs.PhoneLauncher;
import com.elrifen.stubs.PlayServicesStandIn;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Auto-unlock: settings, set-up wizard, location and limit, conflicts, geofence sync. */
@RunWith(RobolectricTestRunner.class)
public class AutoUnlockTest {
    private static final double LAT = 52.52, LNG = 13.405;
    /** A lock's auto-unlock data in the cloud: its point, a 200 m zone and a 30 minute limit. */
    private static final String ENABLED = "latitude:52.52,longitude:13.405,autounlock:1,autounlockradius:200,autounlocktimeout:30",
            DISABLED = ENABLED.replace("autounlock:1", "autounlock:0");
    private CloudStandIn cloud;
    private CloudStandIn.Account ann;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(PhoneLauncher.CLOUD_PORT);
        ann = cloud.addAccount("ann@example.com", "Secret123");
        PlayServicesStandIn.install();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.NEARBY_WIFI_DEVICES);
    }

    @After
    public void tearDown() {
        for (ServiceController<?> service : services) service.destroy();
        PhoneLauncher.closeAll();
        cloud.stop();
    }

    /** A lock the account owns (or, shared, was given as family), with its cloud "extend" data. */
    private JsonObject addLock(String id, String model, boolean shared, String ext) {
        JsonObject lock = JsonParser.parseString("{device:{deviceId:'" + id + "',deviceType:2,mac:'AA:BB:CC:DD:EE:01',alias:'Door " + id + "',conType:" + (shared ? 3 : 1) + "},"
                + "general:{deviceId:'" + id + "',deviceType:2,master:'bob@example.com',mode:'" + model + "',vendor:'kds'},"
                + "detail:{_id:'d-" + id + "',deviceid:'" + id + "',mac:'AA:BB:CC:DD:EE:01',mode:'" + model + "',type:2,"
                + "extend:{name:'Door " + id + "',systemId:'0102030405060708',password1:'00112233445566778899aabb',password2:'ccddeeff',"
                + "softversion:'V1.07.002',timezone:'Europe/Berlin'," + ext + (shared ? ",sharekey:{kid:'k-" + id + "',did:'d-" + id + "',alias:'Shared " + id
                + "',level:1,state:2,enable:true,autounlock:false,scheduletype:1}" : "") + "},ability:{autounlock:{support:true}}}}").getAsJsonObject();
        synchronized (cloud) { ann.devices.add(lock); }
        return lock.getAsJsonObject("detail").getAsJsonObject("extend");
    }

    /** Signs in on the screen the launcher leads to (a returning user is only asked for the password). */
    private Activity signIn() throws Exception {
        Activity screen = PhoneLauncher.launchAndRoute(20000);
        EditText user = screen.findViewById(R.id.input_sign_in_username);
        if (user != null) user.setText("ann@example.com");
        ((EditText) screen.findViewById(R.id.input_sign_in_password)).setText("Secret123");
        screen.findViewById(R.id.btn_sign_in).performClick();
        return PhoneLauncher.follow(screen, 20000);
    }

    /** Opens the lock's settings as its lock screen does. */
    private Activity openSettings(Activity main, String id) {
        return PhoneLauncher.start(new Intent(main, KdsLockSettingsActivity.class).putExtra("LockID", "d-" + id));
    }

    /** Signs in, opens the lock's settings and taps the auto-unlock row. */
    private KdsLockAutoUnlockActivity openAutoUnlock(String id) throws Exception {
        Activity settings = openSettings(signIn(), id);
        View row = settings.findViewById(R.id.view_dev_setting_auto_unlock);
        assertEquals(View.VISIBLE, row.getVisibility()); // the lock supports auto-unlock
        row.performClick();
        KdsLockAutoUnlockActivity screen = (KdsLockAutoUnlockActivity) opened();
        run(500);
        return screen;
    }

    /** Runs the phone for about ms of its clock while the cloud's replies arrive. */
    private static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The screen the app opened last. */
    private Activity opened() throws InterruptedException {
        run(100);
        return PhoneLauncher.start(shadowOf(app).getNextStartedActivity());
    }

    private final List<ServiceController<?>> services = new ArrayList<>();

    /** Runs the services the app started, as the phone does; returns the last. */
    private Service startServices() throws Exception {
        Intent intent;
        Service last = null;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) continue; // Play services' own location service
            ServiceController<? extends Service> service = Robolectric.buildService(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
            services.add(service);
            last = service.get();
        }
        return last;
    }

    /** The screen hands its result back to the one that opened it. */
    private static void back(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Whether the auto-unlock service is looking for the lock (it is in the lock's zone). */
    private static boolean seeking(String id) {
        synchronized (AutoUnlockService.targetConfigs) {
            for (AutoUnlockConfig config : AutoUnlockService.targetConfigs) if (config.getDeviceID().equals(id)) return true;
        }
        return false;
    }

    /** The cloud's copy of a value of the lock's "extend" data. */
    private String cloudValue(JsonObject ext, String key) {
        synchronized (cloud) { return String.valueOf(ext.get(key)); }
    }

    @Test
    public void settingsSwitchStoresUploadsAndPromptsBattery() throws Exception {
        JsonObject ext = addLock("L1", "K9", false, DISABLED);
        KdsLockAutoUnlockActivity screen = openAutoUnlock("L1");
        assertTrue(screen.autoUnlockSwitch.tailSwitch.isEnabled());

        screen.autoUnlockSwitch.tailSwitch.performClick();
        run(1000);

        AutoUnlockConfig stored = (AutoUnlockConfig) AutoUnlockManager.configs.get("L1");
        assertEquals(LAT, stored.getLatitude(), 1e-9);
        assertEquals("1", cloudValue(ext, "autounlock"));
        assertTrue(screen.autoUnlockSwitch.tailSwitch.isChecked());
        // the map preview: the lock's point with its 200 m zone
        PlayServicesStandIn.StandInMap map = PlayServicesStandIn.lastMap();
        assertEquals(LAT, map.markers.get(0).position.latitude, 1e-9);
        assertEquals(200, map.circles.get(0).radius, 0);
        // after enabling, the battery-optimisation prompt leads to the system setting
        assertTrue(screen.batteryDialog.isShowing());
        screen.batteryDialog.findViewById(R.id.btn_optimization_go_settings).performClick();
        assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        // the help page
        shadowOf(screen).clickMenuItem(R.id.menu_item_help);
        assertEquals(KdsLockAutoUnlockAboutActivity.class, opened().getClass());
    }

    @Test
    public void db2LockBelowV1_08_001IsRefused() throws Exception {
        JsonObject ext = addLock("D2", "DB2", false, DISABLED); // its software is V1.07.002
        KdsLockAutoUnlockActivity screen = openAutoUnlock("D2");
        screen.autoUnlockSwitch.tailSwitch.performClick();
        run(300);

        assertTrue(ShadowDialog.getLatestDialog() instanceof NotifyDialog);
        assertFalse(AutoUnlockManager.configs.containsKey("D2"));
        assertEquals("0", cloudValue(ext, "autounlock"));
    }

    @Test
    public void wizardSetsLocationAndLimitThenEnables() throws Exception {
        JsonObject ext = addLock("L2", "K9", false, "autounlock:0,autounlockradius:0,autounlocktimeout:0");
        KdsLockAutoUnlockActivity screen = openAutoUnlock("L2");
        screen.autoUnlockSwitch.tailSwitch.performClick();
        KdsLockAutoUnlockTutorialsActivity wizard = (KdsLockAutoUnlockTutorialsActivity) opened();
        run(300);
        wizard.firstStepFragment.getView().findViewById(R.id.btn_next_confirm).performClick();
        run(300);
        wizard.secondStepFragment.getView().findViewById(R.id.btn_next_confirm).performClick();
        run(300);
        wizard.thirdStepFragment.getView().findViewById(R.id.btn_next_confirm).performClick();
        run(800);
        // the location step asks the location service for one fix
        startServices();
        run(600);
        PlayServicesStandIn.moveTo(LAT, LNG);
        run(300);
        assertEquals(View.VISIBLE, wizard.setLocationLayout.getVisibility());
        assertTrue(PlayServicesStandIn.lastMap().markers.get(0).draggable);
        wizard.setLocationLayout.findViewById(R.id.btn_next_confirm).performClick();
        run(300);
        // the limit on the wheel picker: 60 minutes
        AutoUnlockLimitFragment limit = wizard.limitFragment;
        limit.getView().findViewById(R.id.lyt_autounlock_limit_header).performClick();
        limit.picker.wheelHolder.wheel1.setCurrentItem(55);
        limit.picker.contentContainer.findViewById(R.id.txt_pickerview_confirm).performClick();
        wizard.okButton.performClick();
        back(wizard, screen);
        run(1000);

        AutoUnlockConfig stored = (AutoUnlockConfig) AutoUnlockManager.configs.get("L2");
        assertEquals(LNG, stored.getLongitude(), 1e-9);
        assertEquals(60, stored.getTimeout());
        assertEquals(String.valueOf(LAT), cloudValue(ext, "latitude"));
        assertEquals("200", cloudValue(ext, "autounlockradius"));
        assertEquals("60", cloudValue(ext, "autounlocktimeout"));
        assertEquals("1", cloudValue(ext, "autounlock"));
        assertEquals(AutoUnlockService.class, startServices().getClass());
    }

    @Test
    public void locationEditorMovesTheZone() throws Exception {
        JsonObject ext = addLock("L3", "K9", false, ENABLED);
        KdsLockAutoUnlockActivity screen = openAutoUnlock("L3");
        screen.findViewById(R.id.lyt_auto_unlock_location_edit).performClick();
        KdsLockAutoUnlockLocationActivity editor = (KdsLockAutoUnlockLocationActivity) opened();
        run(300);
        PlayServicesStandIn.StandInMap map = PlayServicesStandIn.lastMap();
        map.drag(map.markers.get(0), new LatLng(52.521, LNG));
        editor.confirmButton.performClick();
        back(editor, screen);
        run(1000);

        assertEquals("52.521", cloudValue(ext, "latitude"));
        assertEquals(52.521, ((AutoUnlockConfig) AutoUnlockManager.configs.get("L3")).getLatitude(), 1e-9);
        // the settings screen's preview follows
        assertEquals(52.521, PlayServicesStandIn.maps.get(0).shownMarkers().get(0).position.latitude, 1e-9);
    }

    @Test
    public void limitEditorSetsNoLimit() throws Exception {
        JsonObject ext = addLock("L4", "K9", false, ENABLED);
        KdsLockAutoUnlockActivity screen = openAutoUnlock("L4");
        screen.limitLabel.performClick();
        KdsLockAutoUnlockLimitActivity editor = (KdsLockAutoUnlockLimitActivity) opened();
        run(300);
        editor.findViewById(R.id.lyt_autounlock_forever_header).performClick();
        editor.findViewById(R.id.btn_autounlock_limit).performClick();
        back(editor, screen);
        run(1000);

        assertEquals("-1", cloudValue(ext, "autounlocktimeout"));
        assertEquals(-1, ((AutoUnlockConfig) AutoUnlockManager.configs.get("L4")).getTimeout());
    }

    @Test
    public void sharedLockWithin50mOfAnotherConfigShowsTheConflict() throws Exception {
        addLock("L1", "K9", false, ENABLED);
        JsonObject shared = addLock("S5", "K9", true, "latitude:52.5202,longitude:13.405,autounlock:0,autounlockradius:200,autounlocktimeout:30");
        KdsLockAutoUnlockActivity screen = openAutoUnlock("S5");
        screen.autoUnlockSwitch.tailSwitch.performClick();
        run(500);

        assertTrue(screen.getSupportFragmentManager().getFragments().get(0) instanceof AutoUnlockConflictDialog);
        PlayServicesStandIn.StandInMap map = PlayServicesStandIn.lastMap();
        assertEquals(2, map.markers.size());
        assertEquals(50, map.circles.get(0).radius, 0);
        assertFalse(AutoUnlockManager.configs.containsKey("S5"));
        assertFalse(screen.autoUnlockSwitch.tailSwitch.isChecked());
        assertEquals("false", cloudValue(shared.getAsJsonObject("sharekey"), "autounlock"));
    }

    @Test
    public void startAddsEnabledGeofencesAndRefreshRemovesDisabledOnes() throws Exception {
        JsonObject ext = addLock("L6", "K9", false, ENABLED);
        Activity main = signIn();
        run(500);
        assertTrue(AutoUnlockManager.configs.containsKey("L6"));
        Service service = startServices();
        assertEquals(AutoUnlockService.class, service.getClass());

        synchronized (cloud) { ext.addProperty("autounlock", 0); }
        // the user pulls the device list down
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments())
            if (f instanceof DeviceListFragment) new DeviceListRefreshListener((DeviceListFragment) f).onRefresh();
        run(6000);
        assertFalse(AutoUnlockManager.configs.containsKey("L6"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** A lock stand-in of the account's, in reach, with auto-unlock on for the point LAT, LNG. */
    private LockStandIn doorLock(String alias, String mac) {
        LockStandIn lock = new LockStandIn("KDS-" + alias, mac);
        JsonObject record = lock.hostRecord(alias);
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString("{" + ENABLED + "}").getAsJsonObject().entrySet())
            record.getAsJsonObject("detail").getAsJsonObject("extend").add(e.getKey(), e.getValue());
        cloud.device.add(ann, lock, record);
        lock.advertise();
        return lock;
    }

    /** The phone comes from 4.4 km north to the door. */
    private static void arrive() throws InterruptedException {
        PlayServicesStandIn.moveTo(52.56, LNG);
        run(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        PlayServicesStandIn.moveTo(52.5201, LNG);
        run(100);
    }

    /** Whether a notification shows the text. */
    private boolean notified(String text) {
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return true;
        return false;
    }

    @Test
    public void insideTheZoneTheServiceFindsAndUnlocksTheLockExitAndLimitEndTheSearch() throws Exception {
        LockStandIn lock = doorLock("Door", "C4:7F:51:00:07:01");
        signIn();
        run(500);
        AutoUnlockService service = (AutoUnlockService) startServices();
        PlayServicesStandIn.moveTo(52.56, LNG); // 4.4 km north
        run(100);
        assertFalse(seeking(lock.deviceId));
        assertFalse(service.scanning);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        PlayServicesStandIn.moveTo(52.5201, LNG);
        run(100);
        assertTrue(seeking(lock.deviceId));
        // discovery finds the lock: auth, one-touch unlock, the lock's report
        run(5000);
        assertFalse(lock.locked);
        assertEquals(104, cloud.device.logs.get(lock.did).get(0).get("type").getAsInt());
        assertTrue(notified(app.getString(R.string.lock_auto_unlock_notification_unlocked_tmpl, "Door")));
        assertFalse(seeking(lock.deviceId));
        assertFalse(service.scanning);

        // the next time, the lock is out of reach: leaving the zone ends the search
        lock.inReach = false;
        arrive();
        assertTrue(service.scanning);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        PlayServicesStandIn.moveTo(52.56, LNG);
        run(100);
        assertFalse(seeking(lock.deviceId));
        assertFalse(service.scanning);
        // and so does staying in it past the 30 minute limit
        arrive();
        assertTrue(service.scanning);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertFalse(seeking(lock.deviceId));
        assertFalse(service.scanning);
        assertTrue(notified(app.getString(R.string.lock_auto_unlock_notification_error_scan_timeout, "Door")));
        assertEquals(1, cloud.device.logs.get(lock.did).size()); // the one unlock
    }

    @Test
    public void lockThatDoesNotAnswerIsTriedSixTimesThenReported() throws Exception {
        LockStandIn lock = doorLock("Door", "C4:7F:51:00:07:02");
        lock.answering = false;
        signIn();
        run(500);
        AutoUnlockService service = (AutoUnlockService) startServices();
        arrive();
        run(5000);
        assertEquals(6, lock.connectAttempts);
        assertTrue(notified(app.getString(R.string.lock_auto_unlock_notification_error_conn_tmpl, "Door")));
        assertFalse(seeking(lock.deviceId));
        assertFalse(service.scanning);
        assertTrue(lock.locked);
    }

    /** The lock drops the link right after the service connected, before its auth goes out
     *  (250 ms later): the service reports the connection error as for other failures. */
    @Test
    public void lockThatDropsTheLinkRightAfterConnectingIsReported() throws Exception {
        LockStandIn lock = doorLock("Door", "C4:7F:51:00:07:03");
        signIn();
        run(500);
        AutoUnlockService service = (AutoUnlockService) startServices();
        arrive();
        for (int t = 0; t < 5000 && service.retryCount != 5; t += 10) { // until the service has the link
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertEquals(5, service.retryCount);
        lock.dropLink();
        run(1000);
        assertTrue(notified(app.getString(R.string.lock_auto_unlock_notification_error_conn_tmpl, "Door")));
        assertFalse(seeking(lock.deviceId));
        assertFalse(service.scanning);
        assertTrue(lock.locked);
    }

    @Test
    public void debugScreensShowThePositionAndInjectZoneEvents() throws Exception {
        addLock("L8", "K9", false, ENABLED);
        Activity main = signIn();
        run(500);
        startServices();
        Activity settings = openSettings(main, "L8");
        settings.findViewById(R.id.view_dev_setting_location_debug).performClick();
        LocationDebugActivity location = (LocationDebugActivity) opened();
        run(300);
        PlayServicesStandIn.moveTo(52.521, LNG);
        run(300);
        assertEquals(2, PlayServicesStandIn.lastMap().markers.size()); // the lock's point and me
        assertEquals(111, Float.parseFloat(((TextView) location.findViewById(R.id.txt_debug_me_distance_value)).getText().toString()), 1);

        settings.findViewById(R.id.view_dev_setting_service_debug).performClick();
        AutoUnlockServiceDebugActivity debug = (AutoUnlockServiceDebugActivity) opened();
        debug.findViewById(R.id.btn_debug_autounlock_enter).performClick();
        assertEquals("inside", debug.stateView.getText().toString());
        assertTrue(seeking("L8"));
        PhoneLauncher.closeAll(); // the screens close, the service runs on without the debug screen
        assertNotSame(debug, AutoUnlockService.getInstance().lifecycleListener);
    }
}
