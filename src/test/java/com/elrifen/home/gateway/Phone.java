package com.elrifen.home.gateway;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.DeviceBean;
import com.elrifen.home.model.DeviceListBean;
import com.elrifen.home.ui.gateway.GatewaySettingsActivity;
import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.data.LocalDeviceManager;
import com.elrifen.jni.devicelist.DeviceListAdapter;
import com.elrifen.jni.database.AlfredDb;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.SharedPrefs;
import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.GatewayStandIn;
import com.elrifen.stubs.PhoneLauncher;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The user and the phone around the gateway screens: sign-in, permissions, waiting. */
final class Phone {
    static final String USER = "owner@example.com", PASSWORD = "Secret123";

    private Phone() { }

    /** Signs in through the app's sign-in screen, with location on and the add-device permissions given. */
    static MainActivity signIn(CloudStandIn cloud, JsonObject... devices) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        newProcess(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.NEARBY_WIFI_DEVICES, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        synchronized (cloud) { cloud.addAccount(USER, PASSWORD).devices.addAll(Arrays.asList(devices)); }
        Activity a = PhoneLauncher.launchAndRoute(20000);
        ((EditText) a.findViewById(R.id.input_sign_in_username)).setText(USER);
        ((EditText) a.findViewById(R.id.input_sign_in_password)).setText(PASSWORD);
        a.findViewById(R.id.btn_sign_in).performClick();
        MainActivity main = (MainActivity) PhoneLauncher.follow(a, 20000);
        // the device list holds the account's devices
        Set<String> ids = new HashSet<>();
        for (JsonObject d : devices) ids.add(d.getAsJsonObject("device").get("deviceId").getAsString());
        until(() -> {
            Set<String> shown = new HashSet<>();
            DeviceListBean list = DeviceManagerFacade.getInstance().getDeviceList();
            if (list != null) for (DeviceBean d : list.getDevices()) shown.add(d.getDeviceID());
            return list != null && shown.equals(ids);
        }, null);
        return main;
    }

    /** Robolectric keeps the app's statics from test to test; a phone runs each start in a new
     *  process. Drops the ones that hold the previous test's database, settings and device
     *  list fetch (app null: after a test). */
    static void newProcess(Application app) {
        AlfredDb.instance = null;
        SharedPrefs.preferences = null;
        LocalDeviceManager.instance = null;
        ApiHolder.context = app;
    }

    /** A door lock of the account's device list. */
    static JsonObject lock(String id) {
        JsonObject device = new JsonObject(), general = new JsonObject(), r = new JsonObject();
        for (JsonObject o : new JsonObject[]{device, general}) {
            o.addProperty("deviceId", id);
            o.addProperty("deviceType", 2);
        }
        device.addProperty("alias", "Front door");
        device.addProperty("mac", "02:00:00:00:10:01");
        device.addProperty("conType", 1);
        device.addProperty("assocStatus", 1);
        general.addProperty("mode", "ML2");
        r.add("device", device);
        r.add("general", general);
        return r;
    }

    /** Runs the phone (main looper, clock at ten times real speed, Wi-Fi around the gateway) until the condition holds. */
    static void until(BooleanSupplier condition, GatewayStandIn gateway) throws InterruptedException {
        until(condition, gateway, 10, () -> "");
    }

    /** The same with the clock at the given speed: 1 where the app waits on a gateway's real time. */
    static void until(BooleanSupplier condition, GatewayStandIn gateway, int speed, Supplier<String> state) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000, last = System.currentTimeMillis();
        while (!condition.getAsBoolean()) {
            long now = System.currentTimeMillis();
            if (now > end) fail("timed out at " + state.get());
            if (gateway != null) gateway.airwaves();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((now - last) * speed));
            last = now;
            Thread.sleep(10);
        }
    }

    /** Opens the gateway's settings from its row of the device list, once its details are in. */
    static GatewaySettingsActivity openGateway(MainActivity main, String id) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.view_device_list);
        Supplier<DeviceListAdapter.GatewayHolder> row = () -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++)
                if (list.findViewHolderForAdapterPosition(i) instanceof DeviceListAdapter.GatewayHolder)
                    return (DeviceListAdapter.GatewayHolder) list.findViewHolderForAdapterPosition(i);
            return null;
        };
        until(() -> row.get() != null && DeviceManagerFacade.getInstance().getGateway(id) != null
                && DeviceManagerFacade.getInstance().getGateway(id).getDetailFlag() == 2, null);
        row.get().card.performClick();
        return (GatewaySettingsActivity) PhoneLauncher.follow(main, 5000);
    }

    static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
    }

    /** Waits for the screen's binding step to show a fragment of the class. */
    static <F extends Fragment> F shown(FragmentActivity a, Class<F> cls, GatewayStandIn gateway) throws InterruptedException {
        until(() -> cls.isInstance(a.getSupportFragmentManager().findFragmentById(R.id.lyt_binding_main)), gateway, 10,
                () -> String.valueOf(a.getSupportFragmentManager().findFragmentById(R.id.lyt_binding_main)));
        return cls.cast(a.getSupportFragmentManager().findFragmentById(R.id.lyt_binding_main));
    }
}
