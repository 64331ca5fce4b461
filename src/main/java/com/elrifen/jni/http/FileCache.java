/*
 * Wraps a single untyped cache object and uses it in whatever shape each method expects. The int
 * constructor picks a map or a deque, and getCachedFloat reads the map as nested float arrays. The
 * network methods treat the object as a CacheContext and write stream bodies into a cache
 * subdirectory under a name derived from the URL.
 */
package com.elrifen.jni.http;

import com.airbnb.lottie.network.FileExtension;
import com.elrifen.jni.animation.AnimationConfig.CacheContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.HashMap;

public final class FileCache {
    /**
     * Its runtime type must match the method used: a HashMap for getCachedFloat, a CacheContext
     * for the file methods. A mismatch throws ClassCastException.
     */
    public final Object cache;

    public FileCache(int kind) {
        // Kinds 2 and 3 both create a HashMap; any other kind creates an ArrayDeque.
        if (kind != 2) {
            if (kind != 3) {
                cache = new ArrayDeque<>();
                return;
            }
            cache = new HashMap<>();
            return;
        }
        cache = new HashMap<>();
    }

    public FileCache(final Object cache) {
        this.cache = cache;
    }

    public FileCache() {
        // throw null raises NullPointerException, so this constructor never yields an instance.
        throw null;
    }

    public static String buildCacheFileName(String url, FileExtension extension, boolean isTemp) {
        // Strips every run of non-word characters, so a URL path a/b.json becomes abjson.
        // Different URLs can therefore map to the same name.
        url = url.replaceAll("\\W+", "");
        return "lottie_cache_" + url + (isTemp ? extension.tempExtension() : extension.extension);
    }

    /**
     * Returns the first float stored for the key and property. It gives NaN when the key, the
     * property or the array is missing, or when the array is empty.
     */
    public final float getCachedFloat(final Object objectWithWeight, final String property) {
        final HashMap<Object, HashMap<String, float[]>> floatsByWeight = (HashMap<Object, HashMap<String, float[]>>) cache;
        if (!floatsByWeight.containsKey(objectWithWeight)) {
            return Float.NaN;
        }
        final HashMap<String, float[]> floats = floatsByWeight.get(objectWithWeight);
        if (floats == null || !floats.containsKey(property)) {
            return Float.NaN;
        }
        float[] results = floats.get(property);
        if (results == null) {
            return Float.NaN;
        }
        if (results.length > 0) {
            return results[0];
        }
        return Float.NaN;
    }

    public final File getCacheDirectory() {
        final CacheContext cacheContext = (CacheContext) (Callback) this.cache;
        final File cacheDirectory = new File(cacheContext.appContext.getCacheDir(), "lottie_network_cache");
        // A plain file sitting at the directory path is deleted so mkdirs can create the directory
        // there.
        if (cacheDirectory.isFile()) {
            cacheDirectory.delete();
        }
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }
        return cacheDirectory;
    }

    public final File writeStreamToCache(final String body, final InputStream inputStream, final FileExtension extension) throws IOException {
        // The name uses the temp extension, so the written file is the temporary copy for this
        // URL.
        final String filename = buildCacheFileName(body, extension, true);
        final File file = new File(getCacheDirectory(), filename);
        // FileOutputStream truncates an existing file. The input stream is closed in finally even
        // when a read or write throws.
        try (final OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            int read;

            while ((read = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.flush();
        } finally {
            inputStream.close();
        }
        return file;
    }
}
