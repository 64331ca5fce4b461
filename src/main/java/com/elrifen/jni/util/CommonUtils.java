package com.elrifen.jni.util;

import android.util.Base64;

import com.elrifen.jni.helpers.ApiHolder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Account-name, app-version and local token-encryption helpers.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /** Account names (mail addresses) are compared trimmed and in lower case. */
    public static String normalizeAccount(String account) {
        return account.trim().toLowerCase(Locale.ROOT);
    }

    public static String getAppVersion() {
        return ApiHolder.getVersionName();
    }

    /**
     * Encrypts a value for local storage with AES-256-GCM under the key SHA-256(salt) and a random
     * 12-byte IV: Base64(IV || ciphertext). ApiHolder.deriveSignKey reverses it. Null stays null.
     */
    public static String encryptWithSalt(String text, String salt) {
        if (text == null) return null;
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(salt.getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
