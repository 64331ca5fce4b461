/*
 * Loads and saves a list of SSLConfig pin entries, kept encrypted as JSON in shared preferences
 * under "sec-network". loadPinners decrypts and parses the stored list and returns an empty list
 * on any read failure. It then drops entries whose expire time in seconds is not after the current
 * time, taken from an NTP server with the device clock as fallback. savePinners serializes the
 * list with Gson, encrypts it and stores it under the same key.
 */
package com.elrifen.jni.util;

import android.text.TextUtils;

import com.elrifen.home.model.SSLConfig;
import com.elrifen.jni.common.ByteUtils;
import com.elrifen.jni.helpers.ApiHolder;
import com.google.gson.Gson;

import org.apache.commons.net.ntp.NTPUDPClient;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PinnerConfigStore {

    //////
    // <editor-fold defaultstate="collapsed" desc="Setter and Getter">
    // =============================================================================================================
    // =============================================================================================================

    public static List<SSLConfig> loadPinners() {

        List<SSLConfig> result;
        try {

            String json = (String) SharedPrefs.get(
                    "", "sec-network"
            );
            // An absent or empty value is treated as a failure and ends in the catch below, which
            // returns an empty list.
            if (TextUtils.isEmpty(json)) {
                throw new Exception(
                        AppUtils.format("Missing value of \"%s\"!", "sec-network")
                );
            }

            // Then json is not null or empty.

            json = ByteUtils.decrypt(json);
            if (TextUtils.isEmpty(json)) {
                throw new Exception(
                        AppUtils.format("Decrypt failed for value of \"%s\"!", "sec-network")
                );
            }

            // Escaped equals signs in the decrypted text are restored before parsing.
            json = json.replace("\\u003d", "=");
            result = //
                    (List<SSLConfig>) new Gson().fromJson(json, new SslConfigTypeToken().getType());
        } catch (Exception e) {
            result = new ArrayList<>(); // 错误时返回空
        }

        // An empty list skips the network time lookup entirely.
        if (result != null && result.size() != 0) { // 长度为 0 则不继续了.

            long now = 0;

            try {
                NTPUDPClient ntpClient = new NTPUDPClient();
                // A 3000 ms timeout bounds the wait; any error leaves now at 0.
                ntpClient.setDefaultTimeout(3000);

                now = ntpClient.getTime(
                        InetAddress.getByName("time-a.nist.gov")
                ).getMessage().getTransmitTimeStamp().getTime();
            } catch (Exception ignored) {
            }

            if (now == 0) {
                now = System.currentTimeMillis();
            }
            AppUtils.format("Current now is %s", AppUtils.formatTime(now));

            // expire is in seconds, so 1000000 ms becomes 1000; an entry with expire 1000 is then
            // dropped and one with 1001 is kept.
            now /= 1000;

            Iterator<SSLConfig> iterator = result.iterator();
            while (iterator.hasNext()) {

                SSLConfig cert = iterator.next();

                long ts = cert.expire;
                boolean expired = ts <= now;
                AppUtils.format(
                        "| Pinner \"%s\" will expire at %s [%s]", cert.name,
                        AppUtils.formatTime(ts * 1000), expired ? "EXPIRED" : "PASS"
                );
                if (expired) {
                    iterator.remove(); // Just remove it !
                }
            }

            AppUtils.format("Now we have %d valid pinners", result.size());
        }
        return result;
    }

    public static void savePinners(List<SSLConfig> value) {
        try {
            if (SharedPrefs.preferences == null) {
                SharedPrefs.preferences = ApiHolder.context.getSharedPreferences("alfred-common", 0);
            }

            // The old value is removed first, so if encrypting or storing fails, the exception is
            // swallowed and no list remains; loadPinners then returns an empty one.
            SharedPrefs.preferences.edit().remove("sec-network").apply(); // 删除

            String json = new Gson().toJson(value);
            SharedPrefs.put(
                    "sec-network", ByteUtils.encrypt(json)
            );
        } catch (Exception ignored) {

        }
    }

    // =============================================================================================================
    // =============================================================================================================
    // </editor-fold>
}
