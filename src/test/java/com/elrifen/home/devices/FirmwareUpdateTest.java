package com.elrifen.home.devices;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.elrifen.home.R;
import com.elrifen.home.widget.NotifyTallLabelView;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.stubs.FirmwareArea;
import com.elrifen.stubs.LockStandIn;
import com.elrifen.stubs.LockUpdateStandIn;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock firmware update over Bluetooth, TI OAD and Cypress bootloader. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest extends Phone {

    @Test
    public void tiLockTakesTheStackThenTheApplicationFromBasicSettings() throws Exception {
        LockStandIn lock = lock("Front door", "C4:7F:51:00:0D:01");
        byte[] stack = tiImage(2, "V2.0.0", 300), app = tiImage(1, "V1.1.0", 500);
        release(lock, "V1.1.0", "K9-V1.1.0.zip", zip(stack, app));
        Activity basic = basicSettings(signIn("Front door"), "Front door");

        Dialog offer = offer(basic);
        assertTrue(dialogText().contains(string(R.string.ble_update_progress_tips)));
        tap(offer.findViewById(R.id.btn_update_confirm));
        run("the update", 200000, () -> dialogText().contains(string(R.string.ble_upgrade_success)));
        assertEquals(List.of("stack V2.0.0", "app V1.1.0"), lock.update.taken);
        run("the new version uploaded", 5000, () -> "V1.1.0".equals(uploaded(lock, "softversion")));
        assertEquals("V1.1.0", DeviceManagerFacade.getInstance().getLock(lock.did).getExt().getSoftwareVer());
        assertEquals(View.GONE, ((NotifyTallLabelView) basic.findViewById(R.id.view_dev_setting_update)).getDot().getVisibility());
    }

    /** The lock runs V1.9.0 and the release is V1.10.0: the release is newer and is offered. */
    @Test
    public void releaseWithAHigherTwoDigitPartIsOffered() throws Exception {
        LockStandIn lock = lock("Front door", "C4:7F:51:00:0D:07");
        lock.update.software = "V1.9.0";
        release(lock, "V1.10.0", "K9-V1.10.0.bin", tiImage(1, "V1.10.0", 500));
        Activity basic = basicSettings(signIn("Front door"), "Front door");

        offer(basic);
        assertEquals("V1.9.0", DeviceManagerFacade.getInstance().getLock(lock.did).getExt().getSoftwareVer());
        assertEquals(View.VISIBLE, ((NotifyTallLabelView) basic.findViewById(R.id.view_dev_setting_update)).getDot().getVisibility());
    }

    /** An image whose MD5 is not the one the server states is fetched five times, then refused. */
    @Test
    public void imageWithAnotherMd5IsRefusedAfterRetries() throws Exception {
        LockStandIn lock = lock("Front door", "C4:7F:51:00:0D:04");
        release(lock, "V1.1.0", "K9-V1.1.0-b.bin", tiImage(1, "V1.1.0", 500));
        FirmwareArea.Release r = cloud.firmware.releases.get(lock.model);
        r.md5 = md5(tiImage(1, "V1.1.1", 500));
        tap(offer(basicSettings(signIn("Front door"), "Front door")).findViewById(R.id.btn_update_confirm));
        run("the error", 200000, () -> dialogText().contains(string(R.string.ble_upgrade_error_image_file)));
        assertEquals(5, r.downloads);
        assertEquals(List.of(), lock.update.taken);
        assertFalse(lock.update.updateMode);
    }

    /** The lock drops the link while taking blocks: the app reconnects and sends the image again. */
    @Test
    public void linkDroppedWhileSendingBlocksIsResumed() throws Exception {
        LockStandIn lock = lock("Front door", "C4:7F:51:00:0D:05");
        lock.update.dropAfter = 3;
        release(lock, "V1.1.0", "K9-V1.1.0.bin", tiImage(1, "V1.1.0", 500));
        tap(offer(basicSettings(signIn("Front door"), "Front door")).findViewById(R.id.btn_update_confirm));
        run("the update", 200000, () -> dialogText().contains(string(R.string.ble_upgrade_success)));
        assertEquals(-1, lock.update.dropAfter); // it did drop
        assertEquals(List.of("app V1.1.0"), lock.update.taken);
    }

    /** A Cypress lock that comes up in its bootloader is offered the update on connecting. */
    @Test
    public void cypressLockInUpdateModeIsOfferedTheUpdateOnConnecting() throws Exception {
        LockStandIn lock = cypressLock("Back door", "C4:7F:51:00:0D:02", true);
        release(lock, "V1.1.0", "K9-V1.1.0.cyacd2", cyacd2(lock.update.siliconId, lock.update.productId, "V1.1.0-V3.0.0"));
        Activity main = signIn("Back door");
        pass(1000);
        tap(row(main, "Back door").findViewById(R.id.view_device_card));
        tap(nextScreen().findViewById(R.id.btn_dev_operate));
        run("the update offer", 20000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_confirm) != null);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_confirm));
        run("the update", 200000, () -> dialogText().contains(string(R.string.ble_upgrade_success)));
        assertEquals(List.of("app V1.1.0-V3.0.0"), lock.update.taken);
        run("the new versions uploaded", 5000, () -> "V1.1.0".equals(uploaded(lock, "softversion"))
                && "V3.0.0".equals(uploaded(lock, "fwversion")));
    }

    /** An image for another chip: the app stops before sending any row. */
    @Test
    public void cypressImageForAnotherChipIsRefused() throws Exception {
        LockStandIn lock = cypressLock("Back door", "C4:7F:51:00:0D:03", false);
        release(lock, "V1.1.0", "K9-V1.1.0.cyacd2", cyacd2(new byte[]{0x1E, 0x2B, 0x11, 0x00}, lock.update.productId, "V1.1.0-V3.0.0"));
        tap(offer(basicSettings(signIn("Back door"), "Back door")).findViewById(R.id.btn_update_confirm));
        run("the error", 200000, () -> dialogText().contains(string(R.string.ota_return_error_siliconId_missmatch)));
        assertEquals(List.of(), lock.update.taken);
    }

    /** A Cypress lock drops the link in its bootloader: the update ends with the error. */
    @Test
    public void cypressLinkDroppedInTheBootloaderEndsTheUpdate() throws Exception {
        LockStandIn lock = cypressLock("Back door", "C4:7F:51:00:0D:06", false);
        lock.update.dropAfter = 1;
        release(lock, "V1.1.0", "K9-V1.1.0-c.cyacd2", cyacd2(lock.update.siliconId, lock.update.productId, "V1.1.0-V3.0.0"));
        tap(offer(basicSettings(signIn("Back door"), "Back door")).findViewById(R.id.btn_update_confirm));
        run("the error", 200000, () -> dialogText().contains(string(R.string.ble_upgrade_error_disconnected)));
        assertEquals(List.of(), lock.update.taken);
    }

    private LockStandIn cypressLock(String alias, String mac, boolean inUpdateMode) {
        LockStandIn l = new LockStandIn("KDS-" + alias.replace(' ', '-'), mac);
        l.update.platform = 2;
        l.update.updateMode = inUpdateMode;
        cloud.device.add(account, l, l.hostRecord(alias));
        l.advertise();
        locks.add(l);
        return l;
    }

    private Dialog offer(Activity basic) throws InterruptedException {
        tap(basic.findViewById(R.id.view_dev_setting_update));
        run("the connect request", 5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.label_dialog_ok)); // reads the lock's version first
        run("the update offer", 20000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_confirm) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        WebView notes = d.findViewById(R.id.view_update_info);
        run("the release notes", 10000, () -> shadowOf(notes).getLastLoadDataWithBaseURL() != null
                && shadowOf(notes).getLastLoadDataWithBaseURL().data.contains("Faster unlocking"));
        return d;
    }

    /** Lock screen → settings → basic settings of the lock in the row. */
    private Activity basicSettings(Activity main, String row) throws InterruptedException {
        pass(1000);
        tap(row(main, row).findViewById(R.id.view_device_card));
        Activity screen = nextScreen();
        tap(screen.findViewById(R.id.btn_dev_setting));
        Activity settings = nextScreen();
        tap(settings.findViewById(R.id.lyt_dev_setting_basic));
        return nextScreen();
    }

    private void release(LockStandIn lock, String version, String file, byte[] image) {
        synchronized (cloud) {
            cloud.firmware.releases.put(lock.model, new FirmwareArea.Release(version, file, image, "# " + version + "\n\nFaster unlocking."));
        }
    }

    private String uploaded(LockStandIn lock, String key) {
        synchronized (cloud) {
            for (JsonObject d : account.devices)
                if (lock.deviceId.equals(d.getAsJsonObject("device").get("deviceId").getAsString())) {
                    JsonElement v = d.getAsJsonObject("detail").getAsJsonObject("extend").get(key);
                    return v == null ? null : v.getAsString();
                }
        }
        return null;
    }

    /** A TI OAD image: the 76-byte header (id, CRC-32 over bytes 12.., type, length), the version
     *  in 16 bytes after it, then filler. */
    static byte[] tiImage(int type, String version, int length) {
        byte[] b = new byte[length];
        System.arraycopy(LockUpdateStandIn.IMAGE_ID, 0, b, 0, 8);
        b[12] = 3; // BIM version
        b[13] = 1; // header version
        b[18] = (byte) type;
        le(b, 24, length);
        byte[] v = version.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(v, 0, b, 76, v.length);
        for (int i = 92; i < length; i++) b[i] = (byte) (i * 7);
        CRC32 crc = new CRC32();
        crc.update(b, 12, length - 12);
        le(b, 8, crc.getValue());
        return b;
    }

    /** A .cyacd2 file: header (checksum type 0: sum), the application at 0x10000 in three 400-byte
     *  rows, its first 16 bytes the version. */
    static byte[] cyacd2(byte[] siliconId, byte[] productId, String version) {
        byte[] app = new byte[1200];
        for (int i = 0; i < app.length; i++) app[i] = (byte) (i * 13);
        Arrays.fill(app, 0, 16, (byte) 0);
        byte[] v = version.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(v, 0, app, 0, v.length);
        StringBuilder f = new StringBuilder("01" + hex(siliconId, 0, 4) + "210000" + hex(productId, 0, 4) + "\n");
        f.append("@APPINFO:0x10000,0x").append(Integer.toHexString(app.length)).append("\n");
        for (int row = 0; row < 3; row++) {
            byte[] address = new byte[4];
            le(address, 0, 0x10000 + 400 * row);
            f.append(':').append(hex(address, 0, 4)).append(hex(app, 400 * row, 400)).append("\n");
        }
        return f.toString().getBytes(StandardCharsets.US_ASCII);
    }

    static String hex(byte[] b, int off, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = off; i < off + n; i++) s.append(String.format("%02X", b[i]));
        return s.toString();
    }

    static byte[] zip(byte[] stack, byte[] app) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            String info = "{\"stack\":{\"file\":\"stack.bin\",\"md5\":\"" + md5(stack) + "\"},"
                    + "\"normal\":{\"file\":\"app.bin\",\"md5\":\"" + md5(app) + "\"}}";
            String[] names = {"info.json", "stack.bin", "app.bin"};
            byte[][] data = {info.getBytes(StandardCharsets.UTF_8), stack, app};
            for (int i = 0; i < 3; i++) {
                z.putNextEntry(new ZipEntry(names[i]));
                z.write(data[i]);
                z.closeEntry();
            }
        }
        return out.toByteArray();
    }

    static String md5(byte[] b) throws Exception {
        StringBuilder s = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02x", x));
        return s.toString();
    }

    static void le(byte[] b, int off, long v) {
        for (int i = 0; i < 4; i++) b[off + i] = (byte) (v >> (8 * i));
    }

    /** Like await, with the phone's clock running ten times faster (retries and reboots take seconds). */
    void run(String what, long phoneMs, BooleanSupplier condition) throws InterruptedException {
        for (long t = 0; !condition.getAsBoolean(); t += 200) {
            if (t > phoneMs) throw new AssertionError("Timed out waiting for " + what + state() + "\nlock took " + locks.get(0).update.taken);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }
}
