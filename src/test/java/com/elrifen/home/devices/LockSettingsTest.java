package com.elrifen.home.devices;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;

import com.elrifen.home.R;
import com.elrifen.home.widget.SwitchTallLabelView;
import com.elrifen.home.widget.TallLabelView;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.dialog.ResetAdminCodesDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.elrifen.stubs.LockStandIn;
import com.elrifen.stubs.PhoneLauncher;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The lock's settings screens. */
@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest extends Phone {
    Activity main;

    /** A lock of the user's, bound with an older software, whose model offers the given abilities. */
    LockStandIn lockWith(String alias, String mac, String... abilities) {
        LockStandIn l = lock(alias, mac);
        JsonObject detail = account.devices.get(account.devices.size() - 1).getAsJsonObject("detail"), ability = detail.getAsJsonObject("ability");
        detail.getAsJsonObject("extend").addProperty("softversion", "V2.0.0");
        for (String a : abilities) {
            JsonObject c = new JsonObject();
            c.addProperty("support", true);
            ability.add(a, c);
        }
        return l;
    }

    /** Signs in, opens the lock screen, connects with the first tap and opens the settings. */
    Activity settings(String name, LockStandIn lock) throws InterruptedException {
        main = signIn(name);
        pass(2000);
        tap(row(main, name).findViewById(R.id.view_device_card));
        Activity screen = nextScreen();
        tap(screen.findViewById(R.id.btn_dev_operate));
        await("connected", 10000, () -> lock.isConnected() && !lock.commands.isEmpty());
        pass(3000);
        return open(screen, R.id.btn_dev_setting);
    }

    /** Goes back to the device list and opens the lock's settings again. */
    Activity settingsAgain(String name) throws Exception {
        for (Activity a : screens()) if (a != main) a.finish();
        back(null, main);
        await("the list shows " + name, 5000, () -> row(main, name) != null);
        tap(row(main, name).findViewById(R.id.view_device_card));
        return open(nextScreen(), R.id.btn_dev_setting);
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
        BooleanSupplier[] on = {() -> lock.autoLock != 0, () -> lock.awayMode, () -> lock.insideLock, () -> lock.powerSave};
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

    @Test
    public void basicSettingsVoiceInfoRenameAndRemove() throws Exception {
        LockStandIn lock = lockWith("Front door", "C4:7F:51:00:06:02", "language");
        lock.update.firmware = "1.0.3"; // newer than the cloud's copy
        lock.update.software = "2.1.0";
        Activity settings = settings("Front door", lock);
        Activity basic = open(settings, R.id.lyt_dev_setting_basic);
        assertEquals(View.GONE, basic.findViewById(R.id.view_dev_setting_push).getVisibility()); // on no gateway

        // Voice: one step louder, then French; the screen opened again shows both.
        Activity voice = open(basic, R.id.view_dev_setting_voice_and_language);
        int volume = lock.volume;
        tap(voice.findViewById(R.id.img_lock_voice_increase));
        await("louder", 10000, () -> lock.volume == volume + 1);
        pass(500);
        tap(voice.findViewById(R.id.lyt_lock_language_french));
        await("French", 10000, () -> lock.language.equals("fr") && voice.findViewById(R.id.checkbox_lock_language_french).isActivated());
        back(voice, basic);
        Activity again = open(basic, R.id.view_dev_setting_voice_and_language);
        assertEquals(volume + 1, ((SeekBar) again.findViewById(R.id.view_lock_voice_seekbar)).getProgress());
        assertTrue(again.findViewById(R.id.checkbox_lock_language_french).isActivated());
        back(again, basic);

        // Info: read from the lock's device-information characteristics and kept by the cloud.
        Activity info = open(basic, R.id.view_dev_setting_base_info);
        await("the lock's versions", 10000, () -> description(info, R.id.view_dev_base_info_firmware).equals("1.0.3")
                && description(info, R.id.view_dev_base_info_software).equals("2.1.0"));
        assertTrue(description(info, R.id.view_dev_base_info_systemid).equalsIgnoreCase(cloudText(lock, "systemId")));
        await("the cloud's copy", 5000, () -> "1.0.3".equals(cloudText(lock, "fwversion")) && "2.1.0".equals(cloudText(lock, "softversion")));
        back(info, basic);

        // Rename: the settings and the device list show the new name.
        Activity rename = open(basic, R.id.view_dev_setting_rename);
        ((EditText) rename.findViewById(R.id.input_name)).setText("Back door");
        tap(rename.findViewById(R.id.btn_rename_confirm));
        await("renamed", 10000, rename::isFinishing);
        back(rename, basic);
        assertEquals("Back door", description(basic, R.id.view_dev_setting_rename));
        assertEquals("Back door", cloudText(lock, "name"));
        basic = open(settingsAgain("Back door"), R.id.lyt_dev_setting_basic);

        // Remove: the lock leaves the list and the account.
        tap(basic.findViewById(R.id.view_dev_setting_remove));
        ((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.label_dialog_ok).performClick();
        await("removed", 10000, () -> DeviceManagerFacade.getInstance().getLock(lock.did) == null && cloudText(lock, "name") == null
                && row(main, "Back door") == null);
    }

    @Test
    public void adminCodeResetThenChangedAndAWrongOldCodeRefused() throws Exception {
        LockStandIn lock = lockWith("Front door", "C4:7F:51:00:06:03");
        lock.initialAdminCode = true;
        Activity settings = settings("Front door", lock);

        // Connected with the factory code, the lock screen asks for a new one first.
        Dialog reset = ShadowDialog.getLatestDialog();
        assertTrue(reset instanceof ResetAdminCodesDialog && reset.isShowing());
        ((EditText) reset.findViewById(R.id.input_lock_admin_code)).setText("24681357");
        tap(reset.findViewById(R.id.btn_lock_admin_code_set));
        await("the code reset", 10000, () -> lock.adminCode.equals("24681357") && !reset.isShowing() && cloudValue(lock, "admincodes") == 1);

        // A wrong old code is refused and changes nothing.
        Activity change = open(open(settings, R.id.lyt_dev_setting_basic), R.id.view_dev_setting_admin_codes);
        ((EditText) change.findViewById(R.id.input_admin_old_password)).setText("11112222");
        ((EditText) change.findViewById(R.id.input_admin_new_password)).setText("86429753");
        tap(change.findViewById(R.id.btn_change_password_confirm));
        await("the refusal", 10000, () -> string(R.string.lock_admin_codes_reset_incorrect).equals(
                String.valueOf(((TextInputLayout) change.findViewById(R.id.lyt_admin_old_password)).getError())));
        assertEquals("24681357", lock.adminCode);

        // The right old code lets the new one in.
        ((EditText) change.findViewById(R.id.input_admin_old_password)).setText("24681357");
        tap(change.findViewById(R.id.btn_change_password_confirm));
        await("the code changed", 10000, () -> lock.adminCode.equals("86429753") && change.isFinishing());
    }

    @Test
    public void settingTheLockRefusesShowsItsFailure() throws Exception {
        LockStandIn lock = lockWith("Front door", "C4:7F:51:00:06:04");
        lock.valueIds.remove(7); // a model without power save
        Activity powerSave = open(settings("Front door", lock), R.id.view_dev_setting_power_save);
        toggle(powerSave, R.id.switch_lock_power_save).performClick();
        await("the failure", 10000, () -> shows(powerSave.getWindow().getDecorView(), string(R.string.lock_set_power_save_failed)));
        assertFalse(lock.powerSave);
        assertFalse(toggle(powerSave, R.id.switch_lock_power_save).isChecked());
    }

    /** Signs in with the lock on a gateway and opens its settings from the lock screen, with no Bluetooth link. */
    Activity gatewaySettings(LockStandIn lock) throws InterruptedException {
        cloud.device.addGateway(account, "GW0006", "Hall gateway", lock);
        main = signIn("Front door");
        await("reached through the gateway", 10000, () -> text(row(main, "Front door"), R.id.txt_dev_status).equals(string(R.string.lock_status_locked)));
        tap(row(main, "Front door").findViewById(R.id.view_device_card));
        return open(nextScreen(), R.id.btn_dev_setting);
    }

    @Test
    public void pushMessagesOfALockOnAGateway() throws Exception {
        LockStandIn lock = lockWith("Front door", "C4:7F:51:00:06:05");
        Activity basic = open(gatewaySettings(lock), R.id.lyt_dev_setting_basic);
        assertEquals(string(R.string.common_turn_off), description(basic, R.id.view_dev_setting_push));
        Activity push = open(basic, R.id.view_dev_setting_push);
        CompoundButton pushes = toggle(push, R.id.switch_lock_push_message);
        pushes.performClick();
        await("pushes on", 10000, () -> cloudValue(lock, "pushenable") == 1 && pushes.isChecked());
        back(push, basic);
        assertEquals(string(R.string.common_turn_on), description(basic, R.id.view_dev_setting_push));
    }

    @Test
    public void awayModeThroughTheGateway() throws Exception {
        LockStandIn lock = lockWith("Front door", "C4:7F:51:00:06:06", "leavemode", "autolock");
        Activity settings = gatewaySettings(lock);
        Activity away = open(settings, R.id.view_dev_setting_away_mode);
        toggle(away, R.id.switch_lock_away_mode).performClick();
        await("away mode on through the gateway", 20000, () -> lock.awayMode && toggle(away, R.id.switch_lock_away_mode).isChecked());
        assertFalse(lock.isConnected()); // never over Bluetooth
        back(away, settings);
        assertEquals(string(R.string.common_turn_on), description(settings, R.id.view_dev_setting_away_mode));
        assertEquals(1, cloudValue(lock, "leavemode")); // as the gateway reported it

        // Auto-lock too: the settings, back and reloaded from the cloud, show it on.
        Activity auto = open(settings, R.id.view_dev_setting_auto_lock);
        toggle(auto, R.id.switch_lock_auto_lock).performClick();
        await("auto-lock on through the gateway", 20000, () -> lock.autoLock == 1 && toggle(auto, R.id.switch_lock_auto_lock).isChecked());
        back(auto, settings);
        pass(2000);
        assertTrue(toggle(open(settings, R.id.view_dev_setting_auto_lock), R.id.switch_lock_auto_lock).isChecked());
    }

    /** On an ML2 lock the delay chosen is what the app reads from the lock when the link comes back. */
    @Test
    public void autoLockDelayOfAnMl2Lock() throws Exception {
        LockStandIn lock = lockWith("Front door", "C4:7F:51:00:06:08", "autolock");
        lock.model = "ML2";
        for (String part : new String[]{"general", "detail"}) account.devices.get(account.devices.size() - 1).getAsJsonObject(part).addProperty("mode", "ML2");
        Activity settings = settings("Front door", lock), auto = open(settings, R.id.view_dev_setting_auto_lock);
        toggle(auto, R.id.switch_lock_auto_lock).performClick();
        await("auto-lock on", 10000, () -> lock.autoLock == 1 && auto.findViewById(R.id.ml2_lock_auto_lock).isShown());
        tap(auto.findViewById(R.id.tbl_lock_auto_lock_2));
        await("one minute", 10000, () -> lock.autoLock == 3 && cloudValue(lock, "autolock") == 3);

        lock.dropLink();
        pass(1000);
        for (Activity a : screens()) if (a != main && a.findViewById(R.id.btn_dev_operate) != null) tap(a.findViewById(R.id.btn_dev_operate));
        await("connected again", 10000, lock::isConnected);
        pass(3000);
        back(auto, settings);
        assertEquals(string(R.string.lock_auto_lock_value_2_short), description(settings, R.id.view_dev_setting_auto_lock));
        assertEquals(3, cloudValue(lock, "autolock"));
    }

    @Test
    public void sharedLockRenamedShowsInTheList() throws Exception {
        LockStandIn lock = sharedLock("Beach house", "C4:7F:51:00:06:07", System.currentTimeMillis() / 1000 + 86400);
        JsonObject record = account.devices.get(account.devices.size() - 1), key = record.getAsJsonObject("detail").getAsJsonObject("extend").getAsJsonObject("sharekey").deepCopy();
        key.addProperty("host", "friend@example.com"); // the key as its sender's cloud keeps it
        key.addProperty("deviceid", lock.deviceId);
        key.addProperty("guest", USER);
        cloud.family.shares.add(key);
        main = signIn("Beach house");
        tap(row(main, "Beach house").findViewById(R.id.view_device_card));
        Activity basic = open(nextScreen(), R.id.btn_dev_setting); // a guest has the basic settings only

        Activity rename = open(basic, R.id.view_dev_setting_rename);
        assertEquals("Beach house", ((EditText) rename.findViewById(R.id.input_name)).getText().toString());
        ((EditText) rename.findViewById(R.id.input_name)).setText("Lake house");
        tap(rename.findViewById(R.id.btn_rename_confirm));
        await("renamed", 10000, rename::isFinishing);
        back(rename, basic);
        assertEquals("Lake house", description(basic, R.id.view_dev_setting_rename));
        assertEquals("Lake house", record.getAsJsonObject("device").get("alias").getAsString());
        for (Activity a : screens()) if (a != main) a.finish();
        back(null, main);
        await("the list shows the new name", 10000, () -> row(main, "Lake house") != null);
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

    /** A text of the cloud's record of the lock ("extend"), or null when the account has no such lock. */
    String cloudText(LockStandIn lock, String key) {
        synchronized (cloud) {
            for (JsonObject d : account.devices)
                if (d.has("detail") && lock.did.equals(d.getAsJsonObject("detail").get("_id").getAsString())) {
                    JsonObject ext = d.getAsJsonObject("detail").getAsJsonObject("extend");
                    return ext.has(key) ? ext.get(key).getAsString() : "";
                }
        }
        return null;
    }

    /** Leaves a screen (if any) for the one under it. */
    static void back(Activity from, Activity to) throws Exception {
        if (from != null) from.finish();
        for (ActivityController<?> c : controllers()) if (c.get() == to) c.pause().resume();
        tick();
    }

    static List<ActivityController<?>> controllers() throws Exception {
        Field opened = PhoneLauncher.class.getDeclaredField("opened");
        opened.setAccessible(true);
        return (List<ActivityController<?>>) opened.get(null);
    }

    static List<Activity> screens() throws Exception {
        List<Activity> l = new java.util.ArrayList<>();
        for (ActivityController<?> c : controllers()) if (!c.get().isFinishing()) l.add(c.get());
        return l;
    }

    static CompoundButton toggle(Activity a, int id) {
        View v = a.findViewById(id);
        return v instanceof SwitchTallLabelView ? ((SwitchTallLabelView) v).tailSwitch : (CompoundButton) v;
    }
}
