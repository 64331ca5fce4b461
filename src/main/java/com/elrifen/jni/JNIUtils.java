package com.elrifen.jni;

import com.elrifen.jni.util.SharedPrefs;

import java.nio.charset.StandardCharsets;

/**
 * Keys for talking to a gateway during AP pairing. The original came from a native library; here
 * they come from settings that the gateway (or its stand-in) shares with the app.
 */
public final class JNIUtils {

    private JNIUtils() {
    }

    /**
     * Blowfish key of the AP socket and UDP payloads.
     */
    public static byte[] getCryptoKey() {
        return ((String) SharedPrefs.get("", "gateway-crypto-key")).getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Password of the gateway's root SSH account.
     */
    public static byte[] getSSHKey() {
        return ((String) SharedPrefs.get("", "gateway-ssh-key")).getBytes(StandardCharsets.US_ASCII);
    }
}
