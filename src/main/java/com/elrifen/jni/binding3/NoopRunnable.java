package com.elrifen.jni.binding3;

/**
 * A Runnable that does nothing when run.
 */
public final class NoopRunnable
        implements Runnable {

    @Override
    public void run() {
    }
}
