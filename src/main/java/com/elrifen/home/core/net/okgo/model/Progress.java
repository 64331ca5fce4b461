package com.elrifen.home.core.net.okgo.model;

import android.os.SystemClock;

/**
 * State of one download: sizes, fraction done and where the file goes.
 */
public class Progress {
    public static final int LOADING = 2;
    public static final int ERROR = 4;

    /** Minimum time between two progress callbacks, in ms. */
    private static final long REFRESH_TIME = 300;

    public String tag;
    public String url;
    public String filePath;
    public String fileName;
    public float fraction;
    /** -1 when the server does not send the length. */
    public long totalSize;
    public long currentSize;
    public int status;
    private long lastRefreshTime;

    public interface Action {
        void call(Progress progress);
    }

    /**
     * Adds writeSize bytes and calls the action at most every REFRESH_TIME ms, and always on the
     * last chunk.
     */
    public static Progress changeProgress(Progress progress, long writeSize, Action action) {
        progress.currentSize += writeSize;
        progress.fraction = progress.currentSize * 1.0f / progress.totalSize;
        long now = SystemClock.elapsedRealtime();
        if (now - progress.lastRefreshTime >= REFRESH_TIME || progress.currentSize == progress.totalSize) {
            progress.lastRefreshTime = now;
            action.call(progress);
        }
        return progress;
    }
}
