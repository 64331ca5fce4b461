package com.elrifen.jni.util;

import android.content.Context;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.elrifen.home.R;
import com.elrifen.jni.helpers.ApiHolder;
import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public final class AppUtils {

    private static final String HEX = "0123456789ABCDEF";

    public static String bytesToAscii(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        final StringBuilder buf = new StringBuilder();
        for (byte aux : bytes) {
            if (aux >= 32 && aux <= 126) buf.append((char) aux);
        }
        return buf.toString();
    }

    public static int bytesToInt(byte[] aux) {
        return ((aux[0] & 0xFF) | ((aux[1] & 0xFF) << 8) | ((aux[2] & 0xFF) << 16) | ((aux[3] & 0xFF) << 24));
    }

    public static short bytesToShort(byte[] aux) {
        return (short) ((aux[0] & 0xFF) | (aux[1] & 0xFF) << 8);
    }

    public static byte[] shortToBytes(short aux) {
        return new byte[]{(byte) (aux & 0xFF), (byte) ((aux >> 8) & 0xFF)};
    }

    public static String bytesToBinary(byte[] bytes) {
        final StringBuilder aux = new StringBuilder();
        for (byte b : bytes) {
            for (int i = 0; i < 8; i++) {
                aux.append((b & (128 >> i)) > 0 ? "1" : "0");
                if (i == 3 || i == 7) aux.append(' ');
            }
        }
        return aux.toString();
    }

    public static String hexSlice(int offset, int outLen, byte[] in) {
        if (in == null || in.length < offset) return "";
        byte[] out = new byte[outLen];
        for (int i = 0; i < outLen; i++) {
            out[i] = 0;
        }
        int inLen = in.length - offset;
        if (inLen > outLen) {
            System.arraycopy(in, offset, out, 0, outLen);
        } else {
            System.arraycopy(in, offset, out, 0, inLen);
        }
        return bytesToHex(out);
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        final StringBuilder aux = new StringBuilder();
        for (byte b : bytes) {
            final String hex = Integer.toHexString(b & 0xFF).toUpperCase();
            if (hex.length() < 2) aux.append(0);
            aux.append(hex);
        }
        return aux.toString();
    }

    public static int dpToPx(float dp) {
        final float density = ApiHolder.context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    public static Locale getLocale() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? ApiHolder.context.getResources().getConfiguration().getLocales().get(0) : ApiHolder.context.getResources().getConfiguration().locale;
    }

    public static String getTimeFormat() {
        final boolean pattern = DateFormat.is24HourFormat(ApiHolder.context);
        return getString(pattern ? R.string.inbox_message_time_format : R.string.inbox_message_time_format_12);
    }

    public static byte[] hexToBytes(String hex) {
        if (TextUtils.isEmpty(hex)) return new byte[0];
        hex = hex.toUpperCase();
        int len = (hex.length() / 2);
        char[] chars = hex.toCharArray();
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            out[i] = (byte) ((byte) (HEX.indexOf(chars[2 * i]) << 4) | (byte) HEX.indexOf(chars[2 * i + 1]));
        }
        return out;
    }

    public static String intToBinary(int integer) {
        final StringBuilder aux = new StringBuilder();
        for (int j = 3; j >= 0; j--) {
            final byte b = (byte) ((integer >> (8 * j)) & 0xFF);
            for (int i = 0; i < 8; i++) {
                aux.append((b & (128 >> i)) > 0 ? "1" : "0");
                if (i == 3 || i == 7) aux.append(' ');
            }
        }
        return aux.toString();
    }

    public static String getString(int id) {
        String aux;
        try {
            aux = ApiHolder.context.getResources().getString(id);
        } catch (Resources.NotFoundException ex) {
            aux = "";
        }
        return aux;
    }

    public static String getString(int id, Object... args) {
        String aux;
        try {
            aux = ApiHolder.context.getResources().getString(id, args);
        } catch (Resources.NotFoundException ex) {
            aux = "";
        }
        return aux;
    }

    public static boolean isLocationEnabled2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final LocationManager lm = (LocationManager) ApiHolder.context.getSystemService(Context.LOCATION_SERVICE);
            return lm.isLocationEnabled();
        } else {
            return Settings.Secure.getInt(ApiHolder.context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    public static boolean isVpnConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ApiHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            return (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN));
        } else {
            return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN).isConnectedOrConnecting();
        }
    }

    public static ArrayList difference(List list1, List list2) {
        final ArrayList aux = new ArrayList(list1);
        aux.retainAll(list2);

        final ArrayList ret = new ArrayList(list1);
        ret.removeAll(aux);
        return ret;
    }

    public static <T> String listToString(List<T> list) {
        StringBuilder buf = new StringBuilder();
        buf.append("[\n");
        for (T aux : list) {
            buf.append("\t")
                    .append(aux == null ? "null" : aux.toString())
                    .append(",\n");
        }
        buf.append("]");
        return buf.toString();
    }

    public static int randomInt(int max, int min) {
        return new Random(SystemClock.elapsedRealtimeNanos()).nextInt(max - min) + min;
    }

    public static String now() {
        return formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss Z", TimeZone.getDefault());
    }

    public static String formatTime(long millis) {
        return formatTime(millis, "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault());
    }

    public static String formatTime(long millis, String pattern, TimeZone tz) {
        String aux = "1970-01-01 00:00:00";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, getLocale());
            sdf.setTimeZone(tz);
            aux = sdf.format(new Date(millis));
        } catch (Exception ex) {
            // keep the epoch fallback
        }
        return aux;
    }

    public static int getColor(int id) {
        return ContextCompat.getColor(ApiHolder.context, id);
    }

    /**
     * Compares dotted versions part by part, numerically where both parts are digits ("1.10" is
     * above "1.9"); a missing part counts as "0", other parts ("V1") compare as strings.
     */
    public static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d{1,18}") && q.matches("\\d{1,18}")
                    ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    public static LinkedHashMap parseQuery(URL url) {
        LinkedHashMap keyValue = new LinkedHashMap();
        String aux = url.getQuery();
        if (aux == null) return keyValue;
        String[] pairs = aux.split("&");

        for (String inner : pairs) {
            int i = inner.indexOf("=");
            try {
                String key = URLDecoder.decode(i < 0 ? inner : inner.substring(0, i), StandardCharsets.UTF_8.name());
                String value = i < 0 ? "" : URLDecoder.decode(inner.substring(i + 1), StandardCharsets.UTF_8.name());
                keyValue.put(key, value);
            } catch (UnsupportedEncodingException ex) {
                // pair is skipped
            }
        }
        return keyValue;
    }
}
