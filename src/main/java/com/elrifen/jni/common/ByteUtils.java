package com.elrifen.jni.common;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Patterns;

import com.elrifen.autounlock.SessionKeyAuthenticator;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.home.model.Schedule;
import com.elrifen.jni.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * BLE frame codec and the small byte, time and text helpers around it.
 * Frame (20 bytes): [0] 1 when the payload is encrypted, [1] TSN (set when sent), [2] 8-bit sum of
 * the plain payload, [3] command, [4..19] payload, AES-128/ECB with the session key of the command
 * (plain when the command has no key, e.g. 0xAA). A lock answers a request with a plain frame whose
 * [4] is its status (BleSmartLock.handleResponse), and sends data and reports encrypted.
 * Lock times are 4-byte little-endian seconds of the local wall clock (UTC plus the zone offset).
 */
public final class ByteUtils {

    public static byte[] buildPacket(byte cmd, byte[] payload) {
        byte[] body = new byte[16];
        System.arraycopy(payload, 0, body, 0, payload.length);
        byte[] frame = new byte[20];
        for (byte b : body) frame[2] += b;
        frame[3] = cmd;
        byte[] key = SessionKeyAuthenticator.getInstance().buildPacket(cmd);
        frame[0] = (byte) (key == null ? 0 : 1);
        System.arraycopy(key == null ? body : aes(Cipher.ENCRYPT_MODE, body, key), 0, frame, 4, 16);
        return frame;
    }

    /**
     * Returns a copy of the frame with its payload decrypted by the key of its command.
     */
    public static byte[] decodePacket(byte[] frame) {
        byte[] out = frame.clone();
        byte[] key = SessionKeyAuthenticator.getInstance().buildPacket(frame[3]);
        byte[] plain = key == null || frame[0] == 0 ? null : decrypt(Arrays.copyOfRange(frame, 4, 20), key);
        if (plain != null) System.arraycopy(plain, 0, out, 4, 16);
        return out;
    }

    /**
     * Decrypts one 16-byte block; null on failure.
     */
    public static byte[] decrypt(byte[] data, byte[] key) {
        return aes(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] aes(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    // The acknowledgement of a report is its TSN byte alone.
    public static byte[] toBytes(byte value) {
        return new byte[]{value};
    }

    public static byte[] longToBytes(long value) {
        byte[] out = new byte[8];
        for (int i = 0; i < 8; i++) out[i] = (byte) (value >> (8 * i));
        return out;
    }

    public static long readTime(int offset, byte[] data) {
        long value = 0;
        for (int i = 3; i >= 0; i--) value = (value << 8) | (data[offset + i] & 0xFF);
        return value;
    }

    // Current local wall-clock seconds, the lock's time base.
    public static long getLockTime() {
        long now = System.currentTimeMillis();
        return (now + TimeZone.getDefault().getOffset(now)) / 1000L;
    }

    /**
     * Formats local wall-clock seconds of the given zone.
     */
    public static String formatTime(long seconds, String pattern, TimeZone timeZone) {
        long millis = seconds * 1000L;
        return AppUtils.formatTime(millis - timeZone.getOffset(millis), pattern, timeZone);
    }

    public static void sort(Schedule[] schedules) {
        Arrays.sort(schedules, new Comparator<Schedule>() {
            @Override
            public int compare(Schedule a, Schedule b) {
                if (a == null || b == null) return a == b ? 0 : (a == null ? 1 : -1);
                return Integer.compare(a.getId(), b.getId());
            }
        });
    }

    /**
     * Keys from the lock's occupancy bitmap: bit 7 of byte 0 is index 0, a set bit is a used slot.
     */
    public static List<KdsLockKey> keysFromBytes(byte keyType, byte[] bitmap) {
        List<KdsLockKey> keys = new ArrayList<>();
        for (int index = 0; index < bitmap.length * 8; index++) {
            if ((bitmap[index / 8] & (128 >> (index % 8))) == 0) continue;
            KdsLockKey key = new KdsLockKey();
            key.setType(keyType);
            key.setIndex(index);
            keys.add(key);
        }
        return keys;
    }

    /**
     * Keys of the given key type (3 card, 4 fingerprint) from the lock's occupancy bitmap.
     */
    public static List<KdsLockKey> toAccessToken(byte keyType, byte[] bitmap) {
        List<KdsLockKey> keys = keysFromBytes((byte) 0, bitmap);
        for (KdsLockKey key : keys) key.setType(keyType);
        return keys;
    }

    public static String printSchedules(KdsLockKey[] keys, TimeZone timeZone) {
        StringBuilder text = new StringBuilder("[");
        for (KdsLockKey key : keys) text.append(key == null ? "-" : key.showSchedule(timeZone)).append("; ");
        return text.append("]").toString();
    }

    public static boolean isValidMail(String mail) {
        return mail != null && Patterns.EMAIL_ADDRESS.matcher(mail).matches();
    }

    // PINs (the admin code included) go into the 12 code bytes of a code frame: 6 to 12 digits.
    public static boolean isValidPin(String code) {
        return code != null && code.matches("\\d{6,12}");
    }

    /**
     * Extracts every file of the package into dir (flat; entry folders are dropped).
     */
    public static void unzip(String zipPath, String dir) throws IOException {
        try (ZipFile zip = new ZipFile(zipPath)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                if (entry.isDirectory()) continue;
                try (InputStream in = zip.getInputStream(entry);
                     OutputStream out = new FileOutputStream(new File(dir, new File(entry.getName()).getName()))) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
            }
        }
    }

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String base64) {
        return new String(Base64.decode(base64, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * AES-GCM with a key kept in the Android key store; output is Base64 of IV and cipher text.
     */
    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, storeKey());
        byte[] iv = cipher.getIV();
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String base64) throws Exception {
        byte[] in = Base64.decode(base64, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, storeKey(), new GCMParameterSpec(128, in, 0, 12));
        return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
    }

    private static SecretKey storeKey() throws Exception {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        if (store.containsAlias("sec-network")) return (SecretKey) store.getKey("sec-network", null);
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder("sec-network",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
        return generator.generateKey();
    }
}
