package com.elrifen.home.devices;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.ui.family.FamilyMemberToAssignActivity;
import com.elrifen.home.ui.kdslock.KdsLockAccessCardCreateActivity;
import com.elrifen.stubs.LockStandIn;
import com.elrifen.stubs.PhoneLauncher;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock's PIN keys, their owners and schedules. */
@RunWith(RobolectricTestRunner.class)
public class LockKeysTest extends Phone {
    static final int PIN = 1; // the PIN code type in the lock's frames
    static final String NAME = "Front door";

    /** The keys the cloud holds for the lock. */
    JsonArray cloudKeys(LockStandIn lock) {
        for (JsonObject d : account.devices)
            if (d.has("detail") && d.getAsJsonObject("detail").get("_id").getAsString().equals(lock.did))
                return d.getAsJsonObject("detail").getAsJsonObject("extend").getAsJsonArray("keys");
        throw new AssertionError(lock.did);
    }

    /** A PIN key as the cloud keeps it. */
    static JsonObject pin(LockStandIn lock, int index) {
        JsonObject k = new JsonObject();
        k.addProperty("did", lock.did);
        k.addProperty("type", 0);
        k.addProperty("index", index);
        return k;
    }

    /** A family member holding the given PIN keys of the lock. */
    void member(String id, String name, LockStandIn lock, int... pins) {
        JsonObject p = new JsonObject();
        JsonArray keys = new JsonArray();
        for (int i : pins) keys.add(pin(lock, i));
        p.addProperty("personid", id);
        p.addProperty("name", name);
        p.addProperty("picindex", 0);
        p.addProperty("createAt", "1700000000");
        p.add("keys", keys);
        cloud.family.persons.computeIfAbsent(USER, k -> new ArrayList<>()).add(p);
    }

    /** Signs in, connects to the lock from the list, and opens its PIN keys from the lock's
     *  settings; returns the list once the app has read the lock's keys. */
    Activity pinKeys(LockStandIn lock) throws InterruptedException {
        return synced(keys(lock, R.id.view_dev_setting_pin_keys));
    }

    /** The same up to the key list the settings row opens, as it opens. */
    Activity keys(LockStandIn lock, int settingsRow) throws InterruptedException {
        Activity main = signIn(NAME);
        tap(row(main, NAME).findViewById(R.id.btn_dev_operate));
        await("the lock connected", 10000, () -> lock.isConnected()
                && text(row(main, NAME), R.id.txt_dev_status).equals(string(R.string.lock_status_locked)));
        return open(main, settingsRow);
    }

    /** The key list once the app has read the lock's keys. */
    Activity synced(Activity keys) throws InterruptedException {
        await("the keys read from the lock", 45000, () -> shows(keys.getWindow().getDecorView(), string(R.string.lock_keys_sync_fin)));
        pass(1000);
        return keys;
    }

    /** Opens the lock's PIN keys from its screen's settings. */
    Activity open(Activity main) throws InterruptedException {
        return open(main, R.id.view_dev_setting_pin_keys);
    }

    Activity open(Activity main, int settingsRow) throws InterruptedException {
        pass(2000);
        tap(row(main, NAME).findViewById(R.id.view_device_card));
        Activity screen = nextScreen();
        tap(screen.findViewById(R.id.btn_dev_setting));
        Activity settings = nextScreen();
        tap(settings.findViewById(settingsRow));
        return nextScreen();
    }

    /** The rows of the key list: "title / owner". */
    static List<String> rows(Activity keys) {
        RecyclerView list = keys.findViewById(R.id.view_lock_keys_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            if (r.findViewById(R.id.txt_lock_key_title) != null)
                out.add(text(r, R.id.txt_lock_key_title) + " / " + text(r, R.id.txt_lock_key_owner_name));
        }
        return out;
    }

    /** Job 1 and the sync: the list shows what the lock holds with the owners the cloud names; a
     *  key added on the lock that the cloud did not know reaches the cloud. */
    @Test
    public void listsTheLocksKeysAndSyncsOneTheCloudMissed() throws Exception {
        LockStandIn lock = lock(NAME, "C4:7F:51:00:07:01");
        lock.keys.put(PIN, new TreeMap<>());
        lock.keys.get(PIN).put(0, "135790");
        lock.keys.get(PIN).put(2, "246802");
        cloudKeys(lock).add(pin(lock, 0));
        member("p1", "Alice", lock, 0);

        Activity keys = pinKeys(lock);
        assertEquals(List.of("PIN key 0 / Alice", "PIN key 2 / " + string(R.string.lock_key_choice_no_owner)), rows(keys));
        assertEquals(2, cloudKeys(lock).size());
    }

    /** The screen the app starts next, once it does. */
    Activity awaitScreen() throws InterruptedException {
        Intent[] next = new Intent[1];
        await("a screen", 10000, () -> (next[0] = nextIntent()) != null);
        return PhoneLauncher.start(next[0]);
    }

    /** Hands the result of a closed screen to the one that started it. */
    static void back(Activity from, Activity to) throws InterruptedException {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        tick();
    }

    /** Opens the add screen from the list's menu and submits the PIN. */
    Activity add(Activity keys, String code) throws InterruptedException {
        shadowOf(keys).clickMenuItem(R.id.menu_item_add);
        Activity create = awaitScreen();
        ((EditText) create.findViewById(R.id.input_pin_key_code)).setText(code);
        tap(create.findViewById(R.id.btn_create));
        return create;
    }

    /** Taps the member's row in the owner picker. */
    static void pick(Activity assign, String name) throws InterruptedException {
        pass(500);
        RecyclerView list = assign.findViewById(R.id.view_family_member_list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.txt_family_member_name) != null && text(list.getChildAt(i), R.id.txt_family_member_name).equals(name))
                tap(list.getChildAt(i).findViewById(R.id.view_family_member_card));
    }

    /** The pids of the members who hold the PIN key of the lock in the cloud. */
    List<String> holders(int index) {
        List<String> out = new ArrayList<>();
        for (JsonObject p : cloud.family.persons.get(USER))
            for (com.google.gson.JsonElement k : p.getAsJsonArray("keys"))
                if (k.getAsJsonObject().get("index").getAsInt() == index) out.add(p.get("personid").getAsString());
        return out;
    }

    /** Job 2: a new PIN goes into the first free slot of the lock and to the cloud; the chosen
     *  member then holds it. */
    @Test
    public void addsAPinAndGivesItAnOwner() throws Exception {
        LockStandIn lock = lock(NAME, "C4:7F:51:00:07:02");
        lock.keys.put(PIN, new TreeMap<>());
        lock.keys.get(PIN).put(0, "135790");
        cloudKeys(lock).add(pin(lock, 0));
        member("p1", "Alice", lock);
        Activity keys = pinKeys(lock);

        Activity create = add(keys, "112233");
        await("the PIN on the lock and in the cloud", 10000, () -> "112233".equals(lock.keys.get(PIN).get(1)) && create.isFinishing());
        assertEquals(2, cloudKeys(lock).size());
        back(create, keys);
        Activity assign = awaitScreen();
        pick(assign, "Alice");
        tap(assign.findViewById(R.id.btn_family_member_guiding_choice_confirm));
        back(assign, keys);
        await("the owner", 10000, () -> rows(keys).contains("PIN key 1 / Alice"));
        assertEquals(List.of("p1"), holders(1));
    }

    /** The lock refuses a key when its table is full: the screen says so, nothing is stored. */
    @Test
    public void fullKeyTableIsRefused() throws Exception {
        LockStandIn lock = lock(NAME, "C4:7F:51:00:07:03");
        lock.capacity = 1;
        lock.keys.put(PIN, new TreeMap<>());
        lock.keys.get(PIN).put(0, "135790");
        cloudKeys(lock).add(pin(lock, 0));
        Activity keys = pinKeys(lock);

        Activity create = add(keys, "112233");
        await("the refusal", 10000, () -> dialogText().contains(string(R.string.lock_pin_key_create_failed)));
        assertFalse(create.isFinishing());
        assertEquals(1, lock.keys.get(PIN).size());
        assertEquals(1, cloudKeys(lock).size());
    }

    /** Taps the shown text (a menu row, a snackbar action), or the view around it that takes taps. */
    static boolean tapText(View v, String text) throws InterruptedException {
        if (v.isShown() && v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals(text)) {
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            tap(v);
            return true;
        }
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) if (tapText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Opens the menu of the list's row and taps the item. */
    static void menu(Activity keys, int row, int item) throws InterruptedException {
        RecyclerView list = keys.findViewById(R.id.view_lock_keys_list);
        tap(list.getChildAt(row).findViewById(R.id.img_lock_key_menu));
        pass(300);
        assertTrue(tapText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(item)));
    }

    /** Job 3: a key with a schedule is deleted: first its schedule, then the key, on the lock and
     *  in the cloud. */
    @Test
    public void deletesAKeyWithItsSchedule() throws Exception {
        LockStandIn lock = lock(NAME, "C4:7F:51:00:07:04");
        lock.keys.put(PIN, new TreeMap<>());
        lock.keys.get(PIN).put(0, "135790");
        lock.keys.get(PIN).put(1, "112233");
        lock.schedules.put(0, new byte[]{0x0C, 0, 0, PIN, 0x3E, 8, 0, 18, 30}); // PIN 0 on weekdays 8:00-18:30
        cloudKeys(lock).add(pin(lock, 0));
        cloudKeys(lock).add(pin(lock, 1));
        Activity keys = pinKeys(lock);
        assertEquals(0, cloudKeys(lock).get(0).getAsJsonObject().get("scheduleid").getAsInt()); // the sync told the cloud

        menu(keys, 0, R.string.lock_key_menu_delete);
        pass(500);
        assertTrue(tapText(keys.getWindow().getDecorView(), string(R.string.common_ok)));
        await("the key deleted", 15000, () -> rows(keys).equals(List.of("PIN key 1 / " + string(R.string.lock_key_choice_no_owner))));
        assertTrue(lock.schedules.isEmpty());
        assertEquals(Set.of(1), lock.keys.get(PIN).keySet());
        assertEquals(1, cloudKeys(lock).size());
    }

    /** Job 4: the key's owner is changed from the list's menu. */
    @Test
    public void changesAKeysOwner() throws Exception {
        LockStandIn lock = lock(NAME, "C4:7F:51:00:07:05");
        lock.keys.put(PIN, new TreeMap<>());
        lock.keys.get(PIN).put(0, "135790");
        cloudKeys(lock).add(pin(lock, 0));
        member("p1", "Alice", lock, 0);
        member("p2", "Bob", lock);
        Activity keys = pinKeys(lock);

        menu(keys, 0, R.string.lock_key_menu_change_owner);
        Activity assign = awaitScreen();
        pick(assign, "Bob");
        back(assign, keys);
        await("the new owner", 10000, () -> rows(keys).equals(List.of("PIN key 0 / Bob")));
        assertEquals(List.of("p2"), holders(0));
    }

    /** Job 5: a weekly schedule for a key goes into a free slot of the lock (0x0B, then its user
     *  type 0x14) and to the cloud; the list shows it; then a dated one replaces it (0x0E). */
    @Test
    public void setsAWeeklyThenADatedSchedule() throws Exception {
        LockStandIn lock = lock(NAME, "C4:7F:51:00:07:06");
        lock.keys.put(PIN, new TreeMap<>());
        lock.keys.get(PIN).put(0, "135790");
        cloudKeys(lock).add(pin(lock, 0));
        Activity keys = pinKeys(lock);
        RecyclerView list = keys.findViewById(R.id.view_lock_keys_list);
        String before = text(list.getChildAt(0), R.id.txt_lock_key_schedule);

        menu(keys, 0, R.string.lock_key_menu_edit_schedule);
        Activity edit = awaitScreen();
        pass(500);
        tap(edit.findViewById(R.id.lyt_shared_key_schedule_weekly_header));
        RecyclerView days = edit.findViewById(R.id.lyt_shared_key_schedule_weekdays);
        tap(days.getChildAt(1).findViewById(R.id.lyt_weekday));
        tap(edit.findViewById(R.id.btn_shared_key_schedule_confirm));
        await("the schedule on the lock", 15000, () -> edit.isFinishing());
        byte[] slot = lock.schedules.get(0);
        assertEquals(0, slot[2]); // PIN 0
        assertEquals(PIN, slot[3]);
        assertEquals(9, slot[5]); // from 9:00 to 15:00
        assertEquals(15, slot[7]);
        assertTrue(lock.commands.contains(0x14));
        assertEquals(2, cloudKeys(lock).get(0).getAsJsonObject().get("scheduletype").getAsInt());
        back(edit, keys);
        await("the list shows it", 5000, () -> !text(list.getChildAt(0), R.id.txt_lock_key_schedule).equals(before));

        // then a dated one in its place (0x0E), today 9:00 to 15:00 in the lock's wall-clock seconds
        String weekly = text(list.getChildAt(0), R.id.txt_lock_key_schedule);
        menu(keys, 0, R.string.lock_key_menu_edit_schedule);
        Activity dated = awaitScreen();
        pass(500);
        tap(dated.findViewById(R.id.lyt_shared_key_schedule_period_header));
        tap(dated.findViewById(R.id.btn_shared_key_schedule_confirm));
        await("the dated schedule on the lock", 15000, () -> dated.isFinishing());
        java.nio.ByteBuffer d = java.nio.ByteBuffer.wrap(lock.schedules.get(0)).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        assertEquals(0x0F, d.get(0));
        assertEquals(java.time.LocalDate.now().atTime(9, 0).toEpochSecond(java.time.ZoneOffset.UTC), d.getInt(4));
        assertEquals(6 * 3600, d.getInt(8) - d.getInt(4));
        assertEquals(3, cloudKeys(lock).get(0).getAsJsonObject().get("scheduletype").getAsInt());
        back(dated, keys);
        await("the list shows it", 5000, () -> !text(list.getChildAt(0), R.id.txt_lock_key_schedule).equals(weekly));
    }

    /** Job 2 through the gateway: the list comes from the cloud and the PIN reaches the lock by
     *  the gateway's relay (addPinCode); then the owner is asked for. */
    @Test
    public void addsAPinThroughTheGateway() throws Exception {
        LockStandIn lock = lock(NAME, "C4:7F:51:00:07:07");
        cloud.device.addGateway(account, "GW0701", "Hall gateway", lock);
        lock.keys.put(PIN, new TreeMap<>());
        lock.keys.get(PIN).put(0, "135790");
        cloudKeys(lock).add(pin(lock, 0));
        Activity main = signIn(NAME);
        await("the lock through the gateway", 10000, () -> text(row(main, NAME), R.id.txt_dev_status).equals(string(R.string.lock_status_locked)));
        Activity keys = open(main);
        await("the cloud's keys", 15000, () -> rows(keys).equals(List.of("PIN key 0 / " + string(R.string.lock_key_choice_no_owner))));

        Activity create = add(keys, "112233");
        await("the PIN on the lock", 20000, () -> "112233".equals(lock.keys.get(PIN).get(1)) && create.isFinishing());
        assertFalse(lock.isConnected()); // never over Bluetooth
        back(create, keys);
        assertEquals(FamilyMemberToAssignActivity.class, awaitScreen().getClass());
        await("the key in the list", 5000, () -> rows(keys).size() == 2);
        Activity again = open(main); // the list read from the cloud once more
        await("the PIN listed again", 15000, () -> rows(again).contains("PIN key 1 / " + string(R.string.lock_key_choice_no_owner)));
    }

    static final int FINGERPRINT = 2, CARD = 3; // their code types in the lock's frames

    /** A lock of the given model whose abilities include those named. */
    LockStandIn lockWith(String mac, String model, String... abilities) {
        LockStandIn l = new LockStandIn("KDS-Front-door", mac);
        l.model = model;
        JsonObject r = l.hostRecord(NAME);
        for (String a : abilities) r.getAsJsonObject("detail").getAsJsonObject("ability").add(a, com.google.gson.JsonParser.parseString("{support:true}"));
        cloud.device.add(account, l, r);
        l.advertise();
        locks.add(l);
        return l;
    }

    /** Jobs 1 and 2 for cards on an ML2 model: before the first add its cards are read with 0x1C,
     *  a dated schedule with them; a new card is taken once someone holds it to the lock, which reports it (0x1A). */
    @Test
    public void enrolsACardOnAnMl2Lock() throws Exception {
        LockStandIn lock = lockWith("C4:7F:51:00:07:08", "ML2", "RFID");
        lock.keys.put(CARD, new TreeMap<>());
        lock.keys.get(CARD).put(1, "0A1B2C3D");
        lock.schedules.put(0, java.nio.ByteBuffer.allocate(17).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .put(new byte[]{0x0F, 0, 1, CARD}).putInt(1700000000).putInt(1702592000).array()); // card 1 for 30 days
        Activity keys = keys(lock, R.id.view_dev_setting_access_cards);
        pass(1000);
        shadowOf(keys).clickMenuItem(R.id.menu_item_add); // the cloud knew none: the app reads the lock first
        synced(keys);
        assertEquals(List.of("Access card 1 / " + string(R.string.lock_key_choice_no_owner)), rows(keys));
        assertEquals("1700000000", cloudKeys(lock).get(0).getAsJsonObject().get("start").getAsString());
        KdsLockAccessCardCreateActivity create = (KdsLockAccessCardCreateActivity) awaitScreen();
        tap(create.createButton);
        await("the lock waiting for a card", 10000, () -> lock.commands.contains(3) && !create.createButton.isEnabled());
        lock.enrol(CARD);
        await("the card in the cloud", 10000, () -> create.isFinishing() && cloudKeys(lock).size() == 2);
        assertEquals(Set.of(1, 2), lock.keys.get(CARD).keySet());
        back(create, keys);
        assertEquals(FamilyMemberToAssignActivity.class, awaitScreen().getClass());
        await("the card in the list", 5000, () -> rows(keys).contains("Access card 2 / " + string(R.string.lock_key_choice_no_owner)));
    }

    /** Job 2 through the gateway on an ML2 lock whose keys were never read over Bluetooth: the new
     *  PIN joins the keys the list showed (it once replaced them all). */
    @Test
    public void addsAPinThroughTheGatewayToAnMl2Lock() throws Exception {
        LockStandIn lock = lockWith("C4:7F:51:00:07:0A", "ML2");
        cloud.device.addGateway(account, "GW0702", "Hall gateway", lock);
        lock.keys.put(PIN, new TreeMap<>());
        lock.keys.get(PIN).put(1, "135790");
        cloudKeys(lock).add(pin(lock, 1));
        Activity main = signIn(NAME);
        await("the lock through the gateway", 10000, () -> text(row(main, NAME), R.id.txt_dev_status).equals(string(R.string.lock_status_locked)));
        Activity keys = open(main);
        String none = string(R.string.lock_key_choice_no_owner);
        await("the cloud's keys", 15000, () -> rows(keys).equals(List.of("PIN key 1 / " + none)));

        Activity create = add(keys, "112233");
        await("the PIN on the lock", 20000, () -> "112233".equals(lock.keys.get(PIN).get(2)) && create.isFinishing());
        back(create, keys);
        assertEquals(FamilyMemberToAssignActivity.class, awaitScreen().getClass());
        pass(1000);
        assertEquals(List.of("PIN key 1 / " + none, "PIN key 2 / " + none), rows(keys));
    }

    /** Job 1 for fingerprints: the app adds none (its list offers no add); one enrolled at the
     *  lock itself is listed and reaches the cloud. */
    @Test
    public void listsAFingerprintEnrolledAtTheLock() throws Exception {
        LockStandIn lock = lockWith("C4:7F:51:00:07:09", "K9", "fingerprint");
        lock.enrol(FINGERPRINT);
        Activity keys = synced(keys(lock, R.id.view_dev_setting_fingerprints));
        assertEquals(List.of("Fingerprint 0 / " + string(R.string.lock_key_choice_no_owner)), rows(keys));
        assertEquals(4, cloudKeys(lock).get(0).getAsJsonObject().get("type").getAsInt());
        assertFalse(((androidx.appcompat.widget.Toolbar) keys.findViewById(R.id.toolbar_main)).getMenu().findItem(R.id.menu_item_add).isVisible());
    }
}
