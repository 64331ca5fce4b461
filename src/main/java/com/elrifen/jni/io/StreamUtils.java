package com.elrifen.jni.io;

import java.io.Closeable;
import java.io.File;

/**
 * Small file and stream helpers for downloads.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Deletes a file if it exists; returns false only when deletion failed.
     */
    public static boolean deleteFile(File file) {
        return !file.exists() || file.delete();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
