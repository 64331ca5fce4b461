// Stands for the firmware-update side of a LockStandIn: the lock's versions, the service that resets it
// into update mode, and its update mode for its platform.
// TI (platform 1): the reset characteristic f000ffd1 reboots the lock into OAD mode (services ffe0/ffe5
// for the key exchange and the OAD service f000ffc0: identify ffc1, block ffc2, control ffc5). The lock
// takes an image identify (image id, type, length), hands out blocks in order from 0, and on "enable"
// checks the image CRC-32 (header bytes 8..11, over bytes 12..end); a stack image (type 2) leaves it in
// OAD mode for the application image, an application image (type 1) brings it back to normal.
// Cypress (platform 2): the Immediate Alert level 2a06 reboots it into its bootloader (service 00060000,
// characteristic 00060001), which takes frames 01 cmd lenLE data sumLE 17 (two's-complement sum),
// enter 0x38 {product id}, metadata 0x4C {app, start, length}, data 0x47, program 0x49 {address,
// CRC-32C of the row, data}, verify 0x31 and exit 0x3B, and answers 01 status lenLE data sumLE 17.
// A lock's new versions are read from the image it took: 16 bytes of NUL-padded ASCII at the start of
// the application (Cypress: "software-firmware"; TI: after the 76-byte header).
package com.elrifen.stubs;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.CRC32C;

import static org.robolectric.Shadows.shadowOf;

public final class LockUpdateStandIn {
    static final String TI = "-0451-4000-b000-000000000000", CY = "-f8ce-11e4-abf4-0002a5d5c51b";
    static final UUID OAD_RESET = UUID.fromString("f000ffd0" + TI), OAD_RESET_CHAR = UUID.fromString("f000ffd1" + TI),
            OAD = UUID.fromString("f000ffc0" + TI), IDENTIFY = UUID.fromString("f000ffc1" + TI),
            BLOCK = UUID.fromString("f000ffc2" + TI), CONTROL = UUID.fromString("f000ffc5" + TI),
            ALERT = UUID.fromString("00001802" + LockStandIn.BASE), ALERT_LEVEL = UUID.fromString("00002a06" + LockStandIn.BASE),
            BOOT = UUID.fromString("00060000" + CY), BOOT_CHAR = UUID.fromString("00060001" + CY);
    /** The image id a TI lock takes. */
    public static final byte[] IMAGE_ID = "CC26x2R1".getBytes(StandardCharsets.US_ASCII);

    private final LockStandIn lock;
    /** 1 TI, 2 Cypress (the cloud record's "platform"). */
    public volatile int platform = 1;
    /** True: the lock runs its update mode (it connects without its main service). */
    public volatile boolean updateMode;
    public volatile String software = "V1.0.0", firmware = "V1.0.0";
    /** Cypress chip and product the bootloader reports and takes. */
    public final byte[] siliconId = {0x1E, 0x2A, 0x11, 0x00}, productId = {0x01, 0x02, 0x03, 0x04};
    public final byte siliconRev = 0x21;
    /** TI block size the lock asks for (4-byte index + payload). */
    public volatile int blockSize = 68;
    /** Drops the link once after taking this many blocks (or rows); -1 never. */
    public volatile int dropAfter = -1;
    /** What the lock took, in order: "stack V..", "app V.." for each image it accepted. */
    public final List<String> taken = new ArrayList<>();

    private BluetoothGattCharacteristic identify, control, boot;
    // TI transfer state
    private byte[] header;
    private int imageLength, next, blocks;
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    // Cypress bootloader state
    private boolean entered, verified;
    private long start, length, written;
    private final ByteArrayOutputStream row = new ByteArrayOutputStream();
    private final TreeMap<Long, byte[]> flash = new TreeMap<>();

    LockUpdateStandIn(LockStandIn lock) { this.lock = lock; }

    /** 2a28 as the lock reports it. */
    String softwareRevision() {
        return platform == 2 ? software + "-" + firmware : software;
    }

    /** The services a connection finds: the normal ones with the reset service, or the update mode's. */
    BluetoothGattService[] services(BluetoothGatt gatt, BluetoothGattService ffe0, BluetoothGattService ffe5,
                                    BluetoothGattService main, BluetoothGattService dis) {
        if (!updateMode) {
            BluetoothGattService reset = platform == 2 ? service(ALERT) : service(OAD_RESET);
            reset.addCharacteristic(new BluetoothGattCharacteristic(platform == 2 ? ALERT_LEVEL : OAD_RESET_CHAR,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            return new BluetoothGattService[]{ffe0, ffe5, main, dis, reset};
        }
        if (platform == 2) {
            BluetoothGattService s = service(BOOT);
            s.addCharacteristic(boot = notifying(gatt, BOOT_CHAR));
            entered = verified = false;
            return new BluetoothGattService[]{s, dis};
        }
        BluetoothGattService oad = service(OAD);
        oad.addCharacteristic(identify = notifying(gatt, IDENTIFY));
        oad.addCharacteristic(new BluetoothGattCharacteristic(BLOCK, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        oad.addCharacteristic(control = notifying(gatt, CONTROL));
        header = null;
        return new BluetoothGattService[]{ffe0, ffe5, dis, oad};
    }

    /** A value the app wrote to a characteristic other than ffe9. */
    void written(BluetoothGattCharacteristic c, byte[] v) {
        UUID u = c.getUuid();
        if (u.equals(OAD_RESET_CHAR) || u.equals(ALERT_LEVEL)) reboot(true);
        else if (u.equals(IDENTIFY)) identify(v);
        else if (u.equals(CONTROL) && v[0] == 0x01) lock.notifyApp(control, new byte[]{1, (byte) blockSize, (byte) (blockSize >> 8)});
        else if (u.equals(CONTROL) && v[0] == 0x03) startBlocks();
        else if (u.equals(BLOCK)) block(v);
        else if (u.equals(CONTROL) && v[0] == 0x04) enable();
        else if (u.equals(BOOT_CHAR)) bootloader(v);
    }

    /** The lock restarts a moment later: the link drops, and it comes back in the given mode. */
    private void reboot(boolean intoUpdateMode) {
        updateMode = intoUpdateMode;
        lock.later(300, lock::dropLink);
    }

    // ---- TI OAD ----

    private void identify(byte[] v) {
        boolean ok = v.length == 22 && Arrays.equals(Arrays.copyOf(v, 8), IMAGE_ID) && (v[12] == 1 || v[12] == 2);
        header = ok ? v : null;
        imageLength = ok ? (int) LockStandIn.readTime(v, 14) : 0;
        lock.notifyApp(identify, new byte[]{(byte) (ok ? 0 : 9)}); // 9: incompatible image
    }

    private void startBlocks() {
        if (header == null) { lock.notifyApp(control, new byte[]{0x12, 5}); return; } // 5: not started
        image.reset();
        next = 0;
        lock.notifyApp(control, blockRequest(0));
    }

    private void block(byte[] v) {
        int index = (int) LockStandIn.readTime(v, 0);
        if (header == null || index != next) { lock.notifyApp(control, new byte[]{0x12, 10}); return; } // 10: invalid file
        image.write(v, 4, v.length - 4);
        next++;
        if (++blocks == dropAfter) { dropAfter = -1; lock.dropLink(); return; }
        lock.notifyApp(control, image.size() >= imageLength ? new byte[]{0x12, 14} : blockRequest(next)); // 14: complete
    }

    private void enable() {
        byte[] img = image.toByteArray();
        CRC32 crc = new CRC32();
        crc.update(img, 12, Math.max(0, img.length - 12));
        boolean ok = header != null && img.length == imageLength && img.length >= 92 && crc.getValue() == LockStandIn.readTime(img, 8);
        lock.notifyApp(control, new byte[]{4, (byte) (ok ? 0 : 1)}); // 1: CRC error
        if (!ok) return;
        boolean stack = header[12] == 2;
        String version = ascii(img, 76);
        if (stack) firmware = version;
        else software = version;
        taken.add((stack ? "stack " : "app ") + version);
        reboot(stack); // a new stack waits in OAD mode for its application
    }

    private static byte[] blockRequest(int n) {
        return new byte[]{0x12, 0, (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)};
    }

    // ---- Cypress bootloader ----

    private void bootloader(byte[] f) {
        int len = f.length >= 7 ? (f[2] & 0xFF) | (f[3] & 0xFF) << 8 : -1;
        if (len != f.length - 7 || f[0] != 1 || f[f.length - 1] != 0x17) { answer(3, new byte[0]); return; } // 3: length
        if (sum(f, f.length - 3) != ((f[f.length - 3] & 0xFF) | (f[f.length - 2] & 0xFF) << 8)) { answer(8, new byte[0]); return; } // 8: checksum
        byte[] d = Arrays.copyOfRange(f, 4, 4 + len);
        int cmd = f[1] & 0xFF;
        if (cmd != 0x38 && !entered) { answer(5, new byte[0]); return; } // 5: command
        switch (cmd) {
            case 0x38: // enter {product id, 2 reserved}
                if (len != 6 || !Arrays.equals(Arrays.copyOf(d, 4), productId)) { answer(4, new byte[0]); return; } // 4: data
                entered = true;
                flash.clear();
                row.reset();
                byte[] r = Arrays.copyOf(siliconId, 8);
                r[4] = siliconRev;
                r[5] = 1; // bootloader version 1.0.0
                answer(0, r);
                return;
            case 0x4C: // metadata {app, start LE, length LE}
                start = LockStandIn.readTime(d, 1);
                length = LockStandIn.readTime(d, 5);
                written = start;
                answer(0, new byte[0]);
                return;
            case 0x47: // data
                row.write(d, 0, d.length);
                answer(0, new byte[0]);
                return;
            case 0x49: { // program {address LE, CRC-32C LE, data}: rows in order inside the application
                row.write(d, 8, d.length - 8);
                byte[] data = row.toByteArray();
                row.reset();
                long address = LockStandIn.readTime(d, 0);
                CRC32C crc = new CRC32C();
                crc.update(data);
                if (crc.getValue() != LockStandIn.readTime(d, 4)) { answer(2, new byte[0]); return; } // 2: verify
                if (address != written || address + data.length > start + length) { answer(10, new byte[0]); return; } // 10: row
                flash.put(address, data);
                written += data.length;
                if (++blocks == dropAfter) { dropAfter = -1; lock.dropLink(); return; }
                answer(0, new byte[0]);
                return;
            }
            case 0x31: // verify {app}: the whole application written
                verified = written == start + length;
                answer(0, new byte[]{(byte) (verified ? 1 : 0)});
                return;
            case 0x3B: // exit: runs the new application when it verified
                answer(0, new byte[0]);
                entered = false;
                if (verified) {
                    ByteArrayOutputStream app = new ByteArrayOutputStream();
                    for (byte[] b : flash.values()) app.write(b, 0, b.length);
                    String[] v = ascii(app.toByteArray(), 0).split("-");
                    software = v[0];
                    firmware = v[1];
                    taken.add("app " + software + "-" + firmware);
                    updateMode = false;
                }
                return;
            default:
                answer(5, new byte[0]);
        }
    }

    private void answer(int status, byte[] data) {
        byte[] f = new byte[data.length + 7];
        f[0] = 1;
        f[1] = (byte) status;
        f[2] = (byte) data.length;
        f[3] = (byte) (data.length >> 8);
        System.arraycopy(data, 0, f, 4, data.length);
        int s = sum(f, f.length - 3);
        f[f.length - 3] = (byte) s;
        f[f.length - 2] = (byte) (s >> 8);
        f[f.length - 1] = 0x17;
        lock.notifyApp(boot, f);
    }

    /** Two's-complement 16-bit sum of the first n bytes. */
    private static int sum(byte[] b, int n) {
        int s = 0;
        for (int i = 0; i < n; i++) s += b[i] & 0xFF;
        return -s & 0xFFFF;
    }

    private static String ascii(byte[] b, int off) {
        int end = off;
        while (end < Math.min(b.length, off + 16) && b[end] != 0) end++;
        return new String(b, off, end - off, StandardCharsets.US_ASCII);
    }

    private static BluetoothGattService service(UUID u) {
        return new BluetoothGattService(u, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    private static BluetoothGattCharacteristic notifying(BluetoothGatt gatt, UUID u) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(u, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(LockStandIn.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        shadowOf(gatt).allowCharacteristicNotification(c);
        return c;
    }
}
