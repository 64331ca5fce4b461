package com.elrifen.jni.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread.
 */
public final class AsyncRunner {
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    private AsyncRunner() {
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
