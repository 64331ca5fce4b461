// Stands for the account server's (UAC) crypto: the P-256 key pairs behind each /v1/challenge
// (the client gets the client secret key, Base64 PKCS#8, and the server public key, Base64 X.509:
// ChallengeBean), the opening of the passwords the client seals with them (ApiHolder.encryptPassword:
// ECDH, AES key = SHA-256(shared secret || nonce), AES-256-GCM, Base64(IV || ciphertext || tag)),
// and the SHA-256 / HMAC helpers of the X-UAC-Signature check (SignatureInterceptor).
package com.elrifen.stubs;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class UacCrypto {
    private UacCrypto() {}

    /** One challenge: a server and a client key pair, made fresh for each /v1/challenge. */
    static final class Challenge {
        final KeyPair server = pair(), client = pair();

        JsonObject toClient() {
            JsonObject o = new JsonObject();
            o.addProperty("clientSecretKey", Base64.getEncoder().encodeToString(client.getPrivate().getEncoded()));
            o.addProperty("serverPubKey", Base64.getEncoder().encodeToString(server.getPublic().getEncoded()));
            return o;
        }

        /** The plain text of a sealed field, with the request's Base64 nonce; null if it does not open. */
        String open(String sealed, String nonce) {
            try {
                KeyAgreement ka = KeyAgreement.getInstance("ECDH");
                ka.init(server.getPrivate());
                ka.doPhase(client.getPublic(), true);
                MessageDigest sha = MessageDigest.getInstance("SHA-256");
                sha.update(ka.generateSecret());
                byte[] key = sha.digest(Base64.getDecoder().decode(nonce)), in = Base64.getDecoder().decode(sealed);
                Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
                aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, in, 0, 12));
                return new String(aes.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                return null;
            }
        }
    }

    static KeyPair pair() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
            g.initialize(new ECGenParameterSpec("secp256r1"));
            return g.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha256Hex(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hmacHex(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lower-case hex, as ApiHolder.toHex. */
    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
