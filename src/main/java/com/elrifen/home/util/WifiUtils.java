/*
 * Wraps the system Wi-Fi and connectivity services into static helpers, looking each service up on
 * demand from the context of SessionApplication.instance. The helpers build legacy network
 * configurations, read the current SSID, look up a saved network, report whether the active
 * network uses Wi-Fi, and drop a network. Saved-network entries here carry SSIDs in double quotes,
 * so the build, read and lookup paths add or strip those quotes to line up with one another. Every
 * method except getWifiManager catches each Exception and falls back to null, false or doing
 * nothing.
 */
package com.elrifen.home.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.text.TextUtils;

import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.util.AppUtils;

import java.util.Collections;
import java.util.List;

public final class WifiUtils {
    /**
     * Selects the security branch in createWifiConfiguration; WIFICIPHER_INVALID falls to the
     * default branch there and yields null.
     */
    public enum WifiCipherType {
        WIFICIPHER_NOPASS,
        WIFICIPHER_WEP,
        WIFICIPHER_WPA,
        WIFICIPHER_INVALID
    }

    /**
     * Builds a configuration for an open, WEP or WPA network, the last two with the given key
     * (unused for an open one); returns null for WIFICIPHER_INVALID.
     * Any exception while filling it is swallowed and the partly filled object is returned.
     */
    public static WifiConfiguration createWifiConfiguration(String ssid, String password, WifiCipherType type) {
        WifiConfiguration wifiConfig = null;
        try {
            wifiConfig = new WifiConfiguration();
            wifiConfig.allowedAuthAlgorithms.clear();
            wifiConfig.allowedGroupCiphers.clear();
            wifiConfig.allowedKeyManagement.clear();
            wifiConfig.allowedPairwiseCiphers.clear();
            wifiConfig.allowedProtocols.clear();
            // Quoting gives the form saved entries use, so an SSID of Home is stored as Home
            // wrapped in quotes, the same string findConfiguredNetwork compares against.
            wifiConfig.SSID = AppUtils.format("\"%s\"", ssid);

            switch (type) {
                case WIFICIPHER_NOPASS:
                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    break;
                case WIFICIPHER_WEP:   // WEP网络
                    // The quoted key is taken as an ASCII passphrase in slot 0, which
                    // wepTxKeyIndex then selects for transmit.
                    wifiConfig.wepKeys[0] = "\"" + password + "\"";
                    wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                    wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    wifiConfig.wepTxKeyIndex = 0;
                    break;
                case WIFICIPHER_WPA:  // WPA网络
                    wifiConfig.preSharedKey = "\"" + password + "\"";
                    wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                    // Both TKIP and CCMP are allowed as group and pairwise ciphers, so the entry
                    // matches access points that use either one.
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    wifiConfig.status = WifiConfiguration.Status.ENABLED;
                    break;
                default:
                    return null;
            }
        } catch (Exception ignored) {
        }
        return wifiConfig;
    }

    public static String getCurrentSsid() {
        String ssid = null;

        try {
            final WifiManager wifiManager = getWifiManager();
            if (wifiManager == null) return null;

            // A null connection info or a null SSID throws inside the try and leaves ssid null, so
            // the method then returns null.
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            // 获取当前连接wifi的ssid
            ssid = connectionInfo.getSSID();

            // Strips the surrounding quotes, so Home wrapped in quotes becomes Home; an SSID
            // without them is returned as is.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }

            // 修复不能获取ssid e.g.<unknown ssid>
            if (ssid.equals("<unknown ssid>")) return null;
        } catch (Exception ignored) {
        }

        return ssid;
    }

    public static WifiConfiguration findConfiguredNetwork(String ssid) {
        try {
            final WifiManager wifiManager = getWifiManager();
            if (wifiManager == null) return null;

            final List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();

            // Only entries saved in the quoted form match, and the first match wins; a null list
            // throws in the loop, so the method returns null.
            for (WifiConfiguration importance : networks) {
                AppUtils.format("| %s", importance.SSID);
                if (TextUtils.equals(importance.SSID, AppUtils.format("\"%s\"", ssid))) {
                    return importance;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static WifiManager getWifiManager() {
        // Has no try of its own: if SessionApplication.instance is null this throws, which
        // getCurrentSsid, findConfiguredNetwork and forgetNetwork turn into null or a no-op
        // through their own catch.
        return (WifiManager) SessionApplication.instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiConnected() {
        try {
            final Context appContext = SessionApplication.instance.getApplicationContext();
            final ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null) return false;

            // From API 23 the answer comes from the active network's transports alone, while older
            // releases also need the active NetworkInfo to report a connected state; a missing
            // capabilities or info object reads as not connected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final Network network = connectivityManager.getActiveNetwork();
                final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities == null) return false;
                networkCapabilities.toString();
                return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            } else {
                final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null) activeNetworkInfo.toString();
                return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetworkInfo.isConnected();
            }

        } catch (Exception ignored) {
            return false;
        }
    }

    public static void forgetNetwork(String ssid) {
        try {
            final WifiManager wifiManager = getWifiManager();
            if (wifiManager == null) return;

            // From API 29 the method removes a suggestion built from this SSID alone and returns,
            // so saved configurations are never touched on those releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                int status = wifiManager.removeNetworkSuggestions(Collections.singletonList(new WifiNetworkSuggestion.Builder().setSsid(ssid).build()));
                AppUtils.format("RemoveNetworkSuggestions \"%s\" return %d", ssid, status);
                return;
            }

            final WifiConfiguration importance = findConfiguredNetwork(ssid);

            if (importance == null) {
                AppUtils.format("Missing network \"%s\"!", ssid);
                return;
            }

            boolean success;

            // The entry is disabled before it is removed, both by its networkId; removal is tried
            // even when disabling fails, and neither result changes what the method does.
            success = wifiManager.disableNetwork(importance.networkId);
            AppUtils.format("DisableNetwork %s %s", importance.SSID, success ? "success" : "failed!");
            success = wifiManager.removeNetwork(importance.networkId);
            AppUtils.format("RemoveNetwork %s %s", importance.SSID, success ? "success" : "failed!");

        } catch (Exception ignored) {
        }
    }

}
