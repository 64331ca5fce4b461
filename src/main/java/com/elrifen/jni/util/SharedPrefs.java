package com.elrifen.jni.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrifen.jni.helpers.ApiHolder;

import java.util.Set;

public final class SharedPrefs {

    public static SharedPreferences preferences;

    public static void saveRefusedPermissions(Set<String> refused) {
        if (preferences == null) {
            preferences = ApiHolder.context.getSharedPreferences("alfred-common", Context.MODE_PRIVATE);
        }
        preferences.edit().putStringSet("refused-permissions", refused).apply();
    }

    public static <V> void put(String key, V value) {
        if (preferences == null) {
            preferences = ApiHolder.context.getSharedPreferences("alfred-common", Context.MODE_PRIVATE);
        }
        if (value instanceof String) {
            preferences.edit().putString(key, (String) value).apply();
        } else if (value instanceof Integer) {
            preferences.edit().putInt(key, (Integer) value).apply();
        } else if (value instanceof Boolean) {
            preferences.edit().putBoolean(key, (Boolean) value).apply();
        } else if (value instanceof Float) {
            preferences.edit().putFloat(key, (Float) value).apply();
        } else if (value instanceof Long) {
            preferences.edit().putLong(key, (Long) value).apply();
        } else {
            preferences.edit().putString(key, value.toString()).apply();
        }
    }

    public static Object get(Object defaultValue, String key) {
        if (preferences == null) {
            preferences = ApiHolder.context.getSharedPreferences("alfred-common", Context.MODE_PRIVATE);
        }
        if (defaultValue instanceof String) {
            return preferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return preferences.getInt(key, ((Number) defaultValue).intValue());
        } else if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, ((Boolean) defaultValue).booleanValue());
        } else if (defaultValue instanceof Float) {
            return preferences.getFloat(key, ((Number) defaultValue).floatValue());
        } else if (defaultValue instanceof Long) {
            return preferences.getLong(key, ((Number) defaultValue).longValue());
        } else {
            return preferences.getString(key, (String) null);
        }
    }
}
