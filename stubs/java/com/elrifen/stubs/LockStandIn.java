// Stands for a smart door lock on Robolectric's Bluetooth shadows: it advertises its name and MAC,
// accepts a GATT connection with the services the app looks for and answers each 20-byte frame
// the app writes as a lock does. The same state answers the frames a gateway relays to it
// (DeviceArea's /v1/transparent-cmd). Frame: [0] 1 when the payload is AES-128/ECB encrypted,
// [1] TSN, [2] 8-bit sum of the plain payload, [3] command, [4..19] payload. Keys: 0x01 takes
// password1+password2, 0x13 password1, 0xAA none, others password1 + the session token that the
// lock hands out in its reply to 0x01. Times are little-endian seconds of the local wall clock.
package com.elrifen.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.robolectric.Shadows.shadowOf;

public final class LockStandIn {
    static final String BASE = "-0000-1000-8000-00805f9b34fb";
    static final UUID NOTIFY_SERVICE = uuid("ffe0"), NOTIFY = uuid("ffe4"), CCCD = uuid("2902"),
            WRITE_SERVICE = uuid("ffe5"), WRITE = uuid("ffe9"), MAIN_SERVICE = uuid("fff0"), DIS = uuid("180a");

    public final String name, mac, did, deviceId;
    public volatile String model = "K9";
    public final byte[] systemId = random(8), password1 = random(12), password2 = random(4);

    // The state the app reads back.
    public volatile boolean locked = true, awayMode, insideLock, powerSave;
    /** Auto-lock as the app wrote it (its AutoLockValue): 0 off, 1 on, higher a delay. */
    public volatile int autoLock;
    public volatile int battery = 86, volume = 1;
    public volatile String language = "en";
    /** Seconds the lock's clock runs ahead of the phone's local wall clock. */
    public volatile long clockSkew;
    /** Key slots per code type as frames carry it (1 PIN, 2 fingerprint, 3 card): index to code. */
    public final TreeMap<Integer, TreeMap<Integer, String>> keys = new TreeMap<>();
    /** The administrator code, and whether it is still the one the lock left the factory with. */
    public volatile String adminCode = "12345678";
    public volatile boolean initialAdminCode;
    /** The value settings (0x06 ids) this model has; it refuses the others as unsupported. */
    public final java.util.Set<Integer> valueIds = new java.util.HashSet<>(Arrays.asList(1, 2, 3, 4, 6, 7));
    /** Keys each code type holds at most: an add beyond it is refused (insufficient space). */
    public volatile int capacity = 10;
    /** Key schedules by slot (0-4): [0] the command the lock reads it back with (0x0C weekly,
     *  0x0F dated), then the payload {slot, key index, code type, weekdays + hh mm hh mm | start, end}. */
    public final TreeMap<Integer, byte[]> schedules = new TreeMap<>();
    /** Records the lock keeps, 9 bytes each: event, key type, key index, 0, 0, time. */
    public final List<byte[]> records = new ArrayList<>();
    /** False: the lock takes frames but answers none (out of reach after connecting), and a new
     *  connection attempt fails. */
    public volatile boolean answering = true;
    /** Connection attempts the phone made. */
    public volatile int connectAttempts;
    /** False: out of the phone's reach, its discovery no longer finds the lock. */
    public volatile boolean inReach = true;
    /** Every plain command the lock took over Bluetooth or from a gateway, in order. */
    public final List<Integer> commands = new ArrayList<>();
    /** Its versions, reset service and update mode (see LockUpdateStandIn). */
    public final LockUpdateStandIn update = new LockUpdateStandIn(this);
    /** False: fresh from the factory, bound to no app; the bind command 0x13 with the admin code
     *  hands out password2 and pairs it. */
    public volatile boolean paired = true;

    /** The app's add of a fingerprint or card the lock waits on (enrol): {code type, index, TSN}. */
    private volatile int[] enrolling;
    private byte[] token;
    private byte tsn;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private final Handler main = new Handler(Looper.getMainLooper());

    public LockStandIn(String name, String mac) {
        this.name = name;
        this.mac = mac;
        this.did = "did-" + mac.replace(":", "").toLowerCase();
        this.deviceId = "KDS" + mac.replace(":", "");
    }

    /** Starts advertising: scans find it and connectGatt reaches it. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        // manufacturer data: company ID, platform (1 TI), MAC, device ID
        byte[] id = deviceId.getBytes(StandardCharsets.US_ASCII), ad = new byte[11 + id.length];
        ad[0] = (byte) (10 + id.length);
        ad[1] = (byte) 0xFF;
        ad[4] = 1;
        for (int i = 0; i < 6; i++) ad[5 + i] = (byte) Integer.parseInt(mac.substring(3 * i, 3 * i + 2), 16);
        System.arraycopy(id, 0, ad, 11, id.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(ad), -60, System.nanoTime());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
        // Robolectric gives stored results only to scans whose filters match them, and no filter
        // at all matches nothing there; so, as a lock does, it advertises to every scan each second.
        main.post(new Runnable() {
            @Override public void run() {
                for (ScanCallback c : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()))
                    if (inReach) c.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                main.postDelayed(this, 1000);
            }
        });
        main.post(inquiry);
    }

    /** Answers each round of the phone's Bluetooth discovery while in reach, as a device found. */
    private final Runnable inquiry = new Runnable() {
        private boolean found;
        @Override public void run() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (!adapter.isDiscovering()) found = false;
            else if (inReach && !found) {
                found = true;
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(mac)).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
            }
            main.postDelayed(this, 500);
        }
    };

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The lock's clock, local wall-clock seconds. */
    public long clock() {
        long now = System.currentTimeMillis();
        return (now + TimeZone.getDefault().getOffset(now)) / 1000L + clockSkew;
    }

    private void accept(BluetoothGatt gatt) {
        this.gatt = gatt;
        app = shadowOf(gatt).getGattCallback();
        connectAttempts++;
        if (!answering) { // the attempt fails as a phone reports it (GATT error 133)
            main.post(() -> app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED));
            return;
        }
        shadowOf(gatt).setGattCallback(new Link());
        BluetoothGattService ffe0 = new BluetoothGattService(NOTIFY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        ffe0.addCharacteristic(notify);
        BluetoothGattService ffe5 = new BluetoothGattService(WRITE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ffe5.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattService dis = new BluetoothGattService(DIS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        String[][] info = {{"2a23", null}, {"2a24", model}, {"2a26", update.firmware}, {"2a27", "1.0"}, {"2a28", update.softwareRevision()}};
        for (String[] i : info) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(i[0]), BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            c.setValue(i[1] == null ? systemId : i[1].getBytes(StandardCharsets.US_ASCII));
            dis.addCharacteristic(c);
        }
        for (BluetoothGattService s : update.services(gatt, ffe0, ffe5, new BluetoothGattService(MAIN_SERVICE, 0), dis))
            shadowOf(gatt).addDiscoverableService(s);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        // connectGatt has not returned yet: the link comes up a moment later, as on a phone.
        main.post(() -> shadowOf(gatt).notifyConnection(mac));
    }

    /** Drops the Bluetooth link from the lock's side (walked out of range). */
    public void dropLink() {
        if (gatt != null) shadowOf(gatt).notifyDisconnection(mac);
    }

    /** Sends a report (5 operation, 7 alarm, ...) to the connected app, encrypted with the session key. */
    public void report(int cmd, byte[] payload) {
        send(frame(1, ++tsn, cmd, payload, sessionKey()));
    }

    /** Someone turns the lock by hand at the door: it keeps a record and reports the new state (5). */
    public void turnByHand(boolean lock) {
        locked = lock;
        records.add(record(lock ? 2 : 1, 2, 0));
        byte[] r = new byte[12];
        r[0] = 1;
        r[1] = 2; // source: manual
        r[2] = (byte) (lock ? 1 : 2);
        writeTime(r, 4, clock());
        report(0x05, r);
    }

    /** Raises the alarm of the given ID (0x81 low power to 0x84 violent) and reports it (7). */
    public void alarm(int id) {
        records.add(record(id, 0xFF, 0xFF));
        byte[] a = new byte[9];
        writeTime(a, 0, clock());
        a[8] = (byte) id;
        report(0x07, a);
    }

    /** Someone enrols a fingerprint (code type 2) or card (3) at the lock: it takes the slot the
     *  app's add named and answers that add, or else its first free slot; it keeps a record and
     *  reports it (0x1A, which ML2 models send). */
    public void enrol(int type) {
        int[] e = enrolling;
        enrolling = null;
        TreeMap<Integer, String> slots = keys.computeIfAbsent(type, k -> new TreeMap<>());
        int index = e != null ? e[1] : model.equals("ML2") ? 1 : 0;
        while (e == null && slots.containsKey(index)) index++;
        slots.put(index, hex(random(4)));
        if (e != null) send(frame(0, (byte) e[2], 0, new byte[1], null));
        byte[] r = record(0x03, type == 2 ? 4 : 3, index);
        records.add(r);
        report(0x1A, r);
    }

    /** The lock's own answer to one plain command; 0 is success, other values are its status codes. */
    public synchronized int apply(int cmd, byte[] p) {
        commands.add(cmd);
        switch (cmd) {
            case 0x02: // operate {0 unlock / 1 lock, 4, source}: recorded with the app's key type 103 (DeviceArea's relay makes it 105)
                locked = p[0] == 1;
                records.add(record(locked ? 2 : 1, 103, 0));
                return 0;
            case 0x03: { // code {1 add / 3 delete / 4 verify, type, index, length, code}
                if ((p[2] & 0xFF) >= 0xFE && (p[0] == 1 || p[0] == 4)) { // the administrator code's slots
                    String code = new String(p, 4, p[3], StandardCharsets.US_ASCII);
                    if (p[0] == 4) return code.equals(adminCode) ? 0 : 0x93;
                    adminCode = code;
                    initialAdminCode = false;
                    return 0;
                }
                TreeMap<Integer, String> slots = keys.computeIfAbsent(p[1] & 0xFF, k -> new TreeMap<>());
                if (p[0] == 1 && !slots.containsKey(p[2] & 0xFF) && slots.size() >= capacity) return 0x89;
                if (p[0] == 1) slots.put(p[2] & 0xFF, new String(p, 4, p[3], StandardCharsets.US_ASCII));
                else if (p[0] == 3 && slots.remove(p[2] & 0xFF) == null) return 0x8B;
                return 0;
            }
            case 0x05: insideLock = p[0] == 1; return 0;
            case 0x06: // value {id, length, value}
                if (!valueIds.contains((int) p[0])) return 0x86;
                switch (p[0]) {
                    case 1: language = new String(p, 2, 2, StandardCharsets.US_ASCII); break;
                    case 2: volume = p[2]; break;
                    case 3: clockSkew = readTime(p, 2) - clock() + clockSkew; break;
                    case 4: autoLock = p[2]; break;
                    case 6: awayMode = p[2] == 0; break;
                    case 7: powerSave = p[2] != 0; break;
                    default: return 0x86;
                }
                return 0;
            case 0x0B: case 0x0E: { // schedule {slot, code type, index, weekdays, hh mm hh mm} / {slot, index, code type, start, end}
                if (p[0] < 0 || p[0] > 4) return 0x87;
                byte[] s = new byte[17];
                s[0] = (byte) (cmd == 0x0B ? 0x0C : 0x0F);
                System.arraycopy(p, 0, s, 1, 16);
                if (cmd == 0x0B) { s[2] = p[2]; s[3] = p[1]; }
                schedules.put((int) p[0], s);
                return 0;
            }
            case 0x0D: case 0x10: return schedules.remove((int) p[0]) == null ? 0x8B : 0; // delete schedule {slot, code type}
            case 0x14: // user type {code type, index, type}
                return keys.getOrDefault(p[0] & 0xFF, new TreeMap<>()).containsKey(p[1] & 0xFF) ? 0 : 0x8B;
            case 0xAA: return 0;
            default: return 0x81;
        }
    }

    /** The device-list record of this lock for CloudStandIn.Account.devices, owned by the user. */
    public JsonObject hostRecord(String alias) {
        return record(alias, 1, null);
    }

    /** The record of this lock shared with the user under a key of the given level (0 guest, 1
     *  family), valid until the given epoch second. */
    public JsonObject sharedRecord(String alias, int level, long validUntil) {
        JsonObject key = new JsonObject();
        key.addProperty("kid", "kid-" + deviceId);
        key.addProperty("did", did);
        key.addProperty("pid", "pid-owner");
        key.addProperty("dname", name);
        key.addProperty("alias", alias);
        key.addProperty("pname", "Guest");
        key.addProperty("level", level);
        key.addProperty("state", 2);
        key.addProperty("enable", true);
        key.addProperty("scheduletype", 3);
        key.addProperty("start", String.valueOf(validUntil - 30L * 86400));
        key.addProperty("end", String.valueOf(validUntil));
        return record(alias, 3, key);
    }

    private JsonObject record(String alias, int conType, JsonObject sharedKey) {
        JsonObject device = new JsonObject(), general = new JsonObject(), detail = new JsonObject(), ext = new JsonObject();
        device.addProperty("deviceId", deviceId);
        device.addProperty("deviceType", 2);
        device.addProperty("mac", mac);
        device.addProperty("alias", alias);
        device.addProperty("conType", conType);
        device.addProperty("assocStatus", 1);
        general.addProperty("deviceId", deviceId);
        general.addProperty("deviceType", 2);
        general.addProperty("mode", model);
        general.addProperty("vendor", "kds");
        ext.addProperty("name", alias);
        ext.addProperty("bluetoothname", name);
        ext.addProperty("platform", update.platform);
        ext.addProperty("softversion", update.software);
        ext.addProperty("fwversion", update.firmware);
        ext.addProperty("systemId", hex(systemId));
        ext.addProperty("password1", hex(password1));
        ext.addProperty("password2", hex(password2));
        ext.addProperty("timezone", TimeZone.getDefault().getID());
        ext.addProperty("battery", battery);
        ext.addProperty("language", language);
        ext.add("keys", new JsonArray());
        if (sharedKey != null) ext.add("sharekey", sharedKey);
        detail.addProperty("_id", did);
        detail.addProperty("deviceid", deviceId);
        detail.addProperty("mac", mac);
        detail.addProperty("mode", model);
        detail.addProperty("type", 2);
        detail.addProperty("vendor", "kds");
        detail.add("extend", ext);
        detail.add("ability", new JsonObject());
        JsonObject r = new JsonObject();
        r.add("device", device);
        r.add("general", general);
        r.add("detail", detail);
        return r;
    }

    /** One Bluetooth frame the app wrote. */
    private void received(byte[] v) {
        if (v == null || v.length != 20 || !answering) return; // 1-byte writes acknowledge reports
        int cmd = v[3] & 0xFF;
        byte[] key = cmd == 0x01 ? concat(password1, password2) : cmd == 0x13 ? password1 : cmd == 0xAA ? null : sessionKey();
        byte[] p = Arrays.copyOfRange(v, 4, 20);
        if (v[0] != 0) p = key == null ? null : aes(Cipher.DECRYPT_MODE, p, key);
        if (p == null || sum(p) != v[2]) { // a frame sealed with a key it does not hold
            send(frame(0, v[1], cmd, new byte[]{(byte) 0x7E}, null));
            return;
        }
        switch (cmd) {
            case 0x01: { // auth {systemID}: a new session token, sealed with password1+password2
                if (!paired || !Arrays.equals(Arrays.copyOf(p, systemId.length), systemId)) {
                    send(frame(0, v[1], cmd, new byte[]{(byte) 0x7E}, null));
                    return;
                }
                token = random(4);
                send(frame(0, v[1], cmd, new byte[1], null));
                byte[] block = new byte[16];
                System.arraycopy(token, 0, block, 1, 4);
                send(frame(1, ++tsn, 0x08, block, key));
                return;
            }
            case 0x13: { // bind {length, admin code, filler}: password2, sealed with password1, on notify 8
                boolean ok = p[0] > 0 && p[0] < 16 && new String(p, 1, p[0], StandardCharsets.US_ASCII).equals(adminCode);
                commands.add(cmd);
                send(frame(0, v[1], cmd, new byte[]{(byte) (ok ? 0 : 0x7E)}, null));
                if (!ok) return;
                paired = true;
                byte[] block = new byte[16];
                System.arraycopy(password2, 0, block, 1, 4);
                send(frame(1, ++tsn, 0x08, block, key));
                return;
            }
            case 0x12: { // base info
                byte[] b = new byte[16];
                b[0] = 0x02; // functions: access cards
                b[4] = (byte) ((locked ? 0x01 : 0) | (insideLock ? 0x02 : 0) | (awayMode ? 0x04 : 0)
                        | (powerSave ? 0x08 : 0) | (autoLock != 0 ? 0x20 : 0) | (initialAdminCode ? 0x40 : 0));
                b[8] = (byte) volume;
                b[9] = (byte) language.charAt(0);
                b[10] = (byte) language.charAt(1);
                b[11] = (byte) battery;
                writeTime(b, 12, clock());
                send(frame(1, v[1], 0x12, b, sessionKey()));
                return;
            }
            case 0x04: // records: one frame each, the request's TSN
                for (byte[] r : records) send(frame(1, v[1], 0x04, r, sessionKey()));
                return;
            case 0x11: { // check codes {code type}: the taken slots as a bitmap from payload byte 3, index 0 its top bit
                commands.add(cmd);
                byte[] b = new byte[16];
                for (int i : keys.getOrDefault(p[0] & 0xFF, new TreeMap<>()).keySet()) b[3 + i / 8] |= (byte) (0x80 >> (i % 8));
                send(frame(1, v[1], 0x11, b, sessionKey()));
                return;
            }
            case 0x0C: { // read schedule {slot}: answered on 0x0C or 0x0F; an empty slot names key index 255
                commands.add(cmd);
                byte[] s = schedules.getOrDefault((int) p[0], new byte[]{0x0C, p[0], (byte) 0xFF});
                send(frame(1, v[1], s[0], Arrays.copyOfRange(s, 1, 17), sessionKey()));
                return;
            }
            case 0x17: { // parameter {0x83}: auto-lock
                send(frame(1, v[1], 0x17, new byte[]{0, p[0], (byte) autoLock}, sessionKey()));
                return;
            }
            case 0x1C: { // read codes {code type, from index, to index, count}: status, then one frame per key
                commands.add(cmd); // {total, n-th, code type, index, scheduled, 1 weekly / 0 dated, its days + times | start, end}
                TreeMap<Integer, String> slots = keys.getOrDefault(p[0] & 0xFF, new TreeMap<>());
                List<Integer> found = new ArrayList<>(slots.subMap(p[1] & 0xFF, true, p[2] & 0xFF, true).keySet());
                found = found.subList(0, Math.min(found.size(), p[3] & 0xFF));
                send(frame(0, v[1], 0, new byte[]{(byte) (found.isEmpty() ? 0x8B : 0)}, null));
                for (int n = 0; n < found.size(); n++) {
                    byte[] k = {(byte) slots.size(), (byte) n, p[0], (byte) (int) found.get(n), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    for (byte[] s : schedules.values())
                        if (s[2] == k[3] && s[3] == p[0]) {
                            k[4] = 1;
                            k[5] = (byte) (s[0] == 0x0C ? 1 : 0);
                            System.arraycopy(s, 4, k, 6, s[0] == 0x0C ? 5 : 8);
                        }
                    send(frame(1, v[1], 0x1C, k, sessionKey()));
                }
                return;
            }
            case 0x03: // add a fingerprint or card: the answer waits until one is enrolled at the lock
                if (p[0] == 1 && p[3] == 0 && (p[1] == 2 || p[1] == 3) && keys.getOrDefault((int) p[1], new TreeMap<>()).size() < capacity) {
                    commands.add(cmd);
                    enrolling = new int[]{p[1], p[2] & 0xFF, v[1]};
                    return;
                }
            default: {
                int status = apply(cmd, p);
                send(frame(0, v[1], 0, new byte[]{(byte) status}, null)); // the answer names no command (5, 4, ... are reports)
                if (cmd == 0x02 && status == 0) { // the operation report that follows
                    byte[] r = new byte[12];
                    r[0] = 1;
                    r[1] = 8; // source: app
                    r[2] = (byte) (locked ? 1 : 2);
                    r[3] = 103;
                    writeTime(r, 4, clock());
                    report(0x05, r);
                }
            }
        }
    }

    private byte[] record(int event, int type, int index) {
        byte[] r = new byte[9];
        r[0] = (byte) event;
        r[1] = (byte) type;
        r[2] = (byte) index;
        writeTime(r, 5, clock());
        return r;
    }

    private byte[] sessionKey() {
        return token == null ? null : concat(password1, token);
    }

    private void send(byte[] frame) {
        main.post(() -> {
            if (gatt == null || !shadowOf(gatt).isConnected()) return;
            notify.setValue(frame);
            app.onCharacteristicChanged(gatt, notify);
        });
    }

    /** Notifies the connected app of a new value of the characteristic. */
    void notifyApp(BluetoothGattCharacteristic c, byte[] value) {
        main.post(() -> {
            if (gatt == null || !shadowOf(gatt).isConnected()) return;
            c.setValue(value);
            app.onCharacteristicChanged(gatt, c);
        });
    }

    void later(long ms, Runnable r) { main.postDelayed(r, ms); }

    static byte[] frame(int flag, byte tsn, int cmd, byte[] payload, byte[] key) {
        byte[] p = Arrays.copyOf(payload, 16), f = new byte[20];
        f[0] = (byte) (key == null ? 0 : flag);
        f[1] = tsn;
        f[2] = sum(p);
        f[3] = (byte) cmd;
        System.arraycopy(key == null ? p : aes(Cipher.ENCRYPT_MODE, p, key), 0, f, 4, 16);
        return f;
    }

    static byte sum(byte[] p) {
        byte s = 0;
        for (byte b : p) s += b;
        return s;
    }

    static long readTime(byte[] b, int off) {
        long t = 0;
        for (int i = 3; i >= 0; i--) t = (t << 8) | (b[off + i] & 0xFF);
        return t;
    }

    static void writeTime(byte[] b, int off, long t) {
        for (int i = 0; i < 4; i++) b[off + i] = (byte) (t >> (8 * i));
    }

    static byte[] aes(int mode, byte[] data, byte[] key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
            return c.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        new SecureRandom().nextBytes(b);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }

    private static UUID uuid(String short16) {
        return UUID.fromString("0000" + short16 + BASE);
    }

    /** Passes every GATT event to the app and takes each frame written to ffe9. */
    private final class Link extends BluetoothGattCallback {
        @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
        @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(g, d, status); }
        @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { app.onCharacteristicRead(g, c, status); }
        @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) { app.onCharacteristicRead(g, c, status); }
        @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) { app.onMtuChanged(g, mtu, status); }
        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            if (WRITE.equals(c.getUuid())) received(c.getValue());
            else update.written(c, c.getValue());
        }
    }
}
