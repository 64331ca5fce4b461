package com.elrifen.home.devices;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import com.elrifen.home.R;
import com.elrifen.home.widget.SwitchTallLabelView;
import com.elrifen.home.widget.TallLabelView;
import com.elrifen.stubs.LockStandIn;
import com.elrifen.stubs.PhoneLauncher;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 6: the lock's settings screens. */
@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest extends Phone {

    /** A lock of the user's whose model offers the given abilities. */
    LockStandIn lockWith(String alias, String mac, String... abilities) {
        LockStandIn l = lock(alias, mac);
        JsonObject ability = account.devices.get(account.devices.size() - 1).getAsJsonObject("detail").getAsJsonObject("ability");
        for (String a : abilities) {
            JsonObject c = new JsonObject();
            c.addProperty("support", true);
            ability.add(a, c);
        }
        return l;
    }

    /** Signs in, opens the lock screen, connects with the first tap and opens the settings. */
    Activity settings(String name, LockStandIn lock) throws InterruptedException {
        Activity main = signIn(name);
        pass(2000);
        tap(row(main, name).findViewById(R.id.view_device_card));
        Activity screen = nextScreen();
        tap(screen.findViewById(R.id.btn_dev_operate));
        await("connected", 10000, () -> lock.isConnected() && !lock.commands.isEmpty());
        pass(3000);
        tap(screen.findViewById(R.id.btn_dev_setting));
        return nextScreen();
    }

    /** Opens the screen of a settings row. */
    static Activity open(Activity from, int row) throws InterruptedException {
        tap(from.findViewById(row));
        return nextScreen();
    }

    static String description(Activity a, int row) {
        return ((TallLabelView) a.findViewById(row)).getDescription().getText().toString();
    }

    @Test
    public void modesChangeOnTheLock() throws Exception {
        LockStandIn lock = lockWith("Front door", "C4:7F:51:00:06:01", "autolock", "insidelock", "leavemode");
        Activity settings = settings("Front door", lock);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.view_dev_setting_auto_lock).getVisibility());
        assertEquals(string(R.string.common_turn_off), description(settings, R.id.view_dev_setting_power_save));

        // Each switch sets the lock; the screen opened again shows the lock's new state.
        int[][] modes = {{R.id.view_dev_setting_auto_lock, R.id.switch_lock_auto_lock}, {R.id.view_dev_setting_away_mode, R.id.switch_lock_away_mode},
                {R.id.view_dev_setting_inside_lock, R.id.switch_lock_inside}, {R.id.view_dev_setting_power_save, R.id.switch_lock_power_save}};
        BooleanSupplier[] on = {() -> lock.autoLock, () -> lock.awayMode, () -> lock.insideLock, () -> lock.powerSave};
        String[] cloudKeys = {"autolock", "leavemode", "insidelock", "powersave"};
        int[] cloudValues = {1, 1, 0, 1}; // the cloud keeps inside lock inverted
        for (int k = 0; k < modes.length; k++) {
            final int i = k;
            Activity mode = open(settings, modes[i][0]);
            assertFalse(toggle(mode, modes[i][1]).isChecked());
            toggle(mode, modes[i][1]).performClick();
            await("mode " + i + " on", 10000, on[i]);
            await("the switch on " + i, 5000, () -> toggle(mode, modes[i][1]).isChecked());
            back(mode, settings);
            assertTrue(toggle(open(settings, modes[i][0]), modes[i][1]).isChecked());
            assertEquals(string(R.string.common_turn_on), description(settings, modes[i][0]));
            await("the cloud record", 5000, () -> cloudValue(lock, cloudKeys[i]) == cloudValues[i]);
        }
    }

    /** A value of the cloud's record of the lock ("extend"), or -1. */
    int cloudValue(LockStandIn lock, String key) {
        synchronized (cloud) {
            for (JsonObject d : account.devices)
                if (d.has("detail") && lock.did.equals(d.getAsJsonObject("detail").get("_id").getAsString())) {
                    JsonObject ext = d.getAsJsonObject("detail").getAsJsonObject("extend");
                    return ext.has(key) ? ext.get(key).getAsInt() : -1;
                }
        }
        return -1;
    }

    /** Leaves a screen for the one under it. */
    static void back(Activity from, Activity to) throws Exception {
        from.finish();
        Field opened = PhoneLauncher.class.getDeclaredField("opened");
        opened.setAccessible(true);
        for (ActivityController<?> c : (List<ActivityController<?>>) opened.get(null)) if (c.get() == to) c.pause().resume();
        tick();
    }

    static CompoundButton toggle(Activity a, int id) {
        View v = a.findViewById(id);
        return v instanceof SwitchTallLabelView ? ((SwitchTallLabelView) v).tailSwitch : (CompoundButton) v;
    }
}
