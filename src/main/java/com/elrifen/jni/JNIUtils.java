package com.elrifen.jni;

import java.nio.charset.StandardCharsets;

/**
 * Keys for talking to a gateway during AP pairing. The original came from a native library; these
 * are stand-in values, so a gateway (or its stand-in) must use the same ones.
 */
public final class JNIUtils {

    private JNIUtils() {
    }

    /**
     * Blowfish key of the AP socket and UDP payloads.
     */
    public static byte[] getCryptoKey() {
        return "ElrifenApConfig!".getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Password of the gateway's root SSH account.
     */
    public static byte[] getSSHKey() {
        return "elrifen-gw-root".getBytes(StandardCharsets.US_ASCII);
    }
}
