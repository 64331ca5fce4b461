/*
 * Clears the unthemed entries held by a themed resource cache. It looks up the platform class and
 * its private field by reflection once and keeps both in static fields.
 */
package com.elrifen.jni.resources;

import android.util.LongSparseArray;

import java.lang.reflect.Field;

public final class ThemeCacheHelper {

    public static boolean unthemedEntriesLoaded;
    public static Field unthemedEntriesField;
    public static boolean cacheClassLoaded;
    public static Class<?> cacheClass;
    public static boolean cachedFieldReady;
    public static Field cachedField;
    public static Field extraCachedField;
    public static boolean extraCachedFieldReady;

    public static final class
    SparseArrayClearer {

        public static void
        clearArray(LongSparseArray array) {
            array.clear();
        }
    }

    // Drops the unthemed entries of a ThemedResourceCache through reflection.
    public static void
    clearUnthemedCache(final Object resources) {
        // Each loaded flag is set even when the lookup fails, so a missing class or field is not
        // searched for again, and every later call returns early.
        if (!cacheClassLoaded) {
            try {
                cacheClass = Class.forName("android.content.res.ThemedResourceCache");
            } catch (ClassNotFoundException ignored) {}
            cacheClassLoaded = true;
        }

        final Class<?> themeCacheClass = cacheClass;
        if (themeCacheClass == null) return;

        if (!unthemedEntriesLoaded) {
            try {
                unthemedEntriesField = themeCacheClass.getDeclaredField("mUnthemedEntries");
                unthemedEntriesField.setAccessible(true);
            } catch (NoSuchFieldException ignored) {}
            unthemedEntriesLoaded = true;
        }

        if (unthemedEntriesField == null) return;
        LongSparseArray unthemedCache = null;
        try {
            // The argument must be an instance of the looked-up cache class, because the field
            // value is read from it and cleared in place.
            unthemedCache = (LongSparseArray) unthemedEntriesField.get(resources);
        } catch (IllegalAccessException ignored) {}
        if (unthemedCache != null) SparseArrayClearer.clearArray(unthemedCache);
    }

}
