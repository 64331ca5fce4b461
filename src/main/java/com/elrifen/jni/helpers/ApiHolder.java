package com.elrifen.jni.helpers;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elrifen.home.R;
import com.elrifen.home.business.smartlock.LockController;
import com.elrifen.home.model.FirmwareUpdateInfo;
import com.elrifen.home.model.LocalInfo;
import com.elrifen.home.model.SharedKey;
import com.elrifen.home.model.TabItem;
import com.elrifen.jni.account.AccountManager;
import com.elrifen.jni.alexa.AlexaLinkService;
import com.elrifen.jni.alexa.AlexaTokenRefresher;
import com.elrifen.jni.binding.ClassBinding;
import com.elrifen.jni.cloudapi.AccountApi;
import com.elrifen.jni.cloudapi.ConfigApi;
import com.elrifen.jni.cloudapi.DeviceInfoApi;
import com.elrifen.jni.cloudapi.DeviceShareApi;
import com.elrifen.jni.cloudapi.EmcServerConfig;
import com.elrifen.jni.cloudapi.FirmwareApi;
import com.elrifen.jni.cloudapi.GatewayServerConfig;
import com.elrifen.jni.cloudapi.KeepAliveApi;
import com.elrifen.jni.cloudapi.PersonApi;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.library.model.SigninAccountInfo;
import com.elrifen.library.model.SigninAccountInfoDao;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Process-wide holder of the cloud clients, the application context and the startup results.
 */
public final class ApiHolder {

    public static Context context;
    public static String vendor;
    public static LocalInfo localInfo;
    public static BluetoothAdapter bluetoothAdapter;
    public static ArrayList<TabItem> tabItems;
    public static ArrayList<ClassBinding> addDeviceBindings;
    public static LockController lockController;

    public static ConfigApi configApi;
    // One AccountApi instance, read under several names.
    public static AccountApi ApiClient, apiClient, api, client, accountApi, service, httpClient, syncClient, asyncClient;
    public static DeviceShareApi deviceShareApi;
    public static GatewayServerConfig gatewayServerConfig;
    public static DeviceInfoApi deviceInfoApi;
    public static PersonApi personApi;
    public static FirmwareApi firmwareApi;
    public static EmcServerConfig emcServerConfig;
    public static KeepAliveApi keepAliveApi;
    public static AlexaTokenRefresher alexaTokenRefresher;
    public static AlexaLinkService alexaLinkService;

    private ApiHolder() {
    }

    public static AccountManager getInstance() {
        return AccountManager.getInstance();
    }

    public static SigninAccountInfoDao getAccountDao() {
        return AccountManager.getInstance().getAccountDao();
    }

    public static SigninAccountInfo getRecentAccount() {
        return AccountManager.getInstance().getSigninAccountInfo();
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** The last path segment of a resource URL, used as its cache file name. */
    public static String resFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static File getNetmgrFile() {
        return new File(context.getFilesDir(), "netmgr");
    }

    /** App-private folder that firmware files are downloaded and unzipped into. */
    public static String getDownloadDir() {
        return new File(context.getFilesDir(), "download").getPath();
    }

    public static String getDownloadFilePath(String fileName) {
        return new File(getDownloadDir(), fileName).getPath();
    }

    /** Lower-case hex MD5 of a file's content, or null when it cannot be read. */
    public static String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }

    /** The info.json of a firmware package, or null when it is missing or malformed. */
    public static FirmwareUpdateInfo parseInfo(File file) {
        try (Reader reader = new FileReader(file)) {
            return new Gson().fromJson(reader, FirmwareUpdateInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean copyAsset(String assetName, String destPath) {
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** 16 random bytes for one password encryption; sent Base64-encoded as "nonce". */
    public static byte[] generateNonce() {
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        return nonce;
    }

    /**
     * Encrypts a password with the keys of a /v1/challenge reply: ECDH (P-256) of clientSecretKey
     * (Base64 PKCS#8) and serverPubKey (Base64 X.509), AES key = SHA-256(shared secret || nonce),
     * AES-256-GCM with a random 12-byte IV. Returns Base64(IV || ciphertext || 16-byte tag), or
     * null when the keys are unusable.
     */
    public static String encryptPassword(String password, byte[] nonce, String clientSecretKey, String serverPubKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(clientSecretKey, Base64.NO_WRAP))));
            agreement.doPhase(keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(serverPubKey, Base64.NO_WRAP))), true);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(agreement.generateSecret());
            byte[] key = digest.digest(nonce);
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** Lower-case hex SHA-256 of the UTF-8 text; null counts as empty. */
    public static String sha256Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return toHex(digest.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    /**
     * Reverses CommonUtils.encryptWithSalt: Base64(IV || AES-256-GCM ciphertext) under the key
     * SHA-256(salt). Gives the stored tokens back, the sign token being the request-signing key.
     * Returns null when the value cannot be decrypted.
     */
    public static String deriveSignKey(String encrypted, String salt) {
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            byte[] key = MessageDigest.getInstance("SHA-256").digest(salt.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, in, 0, 12));
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Bytes of the hex digits text[offset, offset + length), size digits long; reversed unless
     * inOrder (little-endian fields).
     */
    public static byte[] hexToBytes(String text, int offset, int length, int size, boolean inOrder) {
        byte[] out = new byte[Math.min(length, size) / 2];
        for (int i = 0; i < out.length; i++) {
            int value = Integer.parseInt(text.substring(offset + 2 * i, offset + 2 * i + 2), 16);
            out[inOrder ? i : out.length - 1 - i] = (byte) value;
        }
        return out;
    }

    /** Tap feedback played on small icons before their action runs. */
    public static Animation clickAnimation() {
        return AnimationUtils.loadAnimation(context, R.anim.click_scale);
    }

    /** Offers a shared key's invitation link to the apps that send plain text. */
    public static void openSharedKey(Activity activity, SharedKey key) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, AppUtils.getString(R.string.shared_key_url_tmpl, key.getUrl()));
        activity.startActivity(Intent.createChooser(intent, AppUtils.getString(R.string.shared_key_invitation)));
    }
}
