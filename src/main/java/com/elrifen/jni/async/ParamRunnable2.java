package com.elrifen.jni.async;

/**
 * Runnable whose arguments are set in params before it runs.
 */
public abstract class ParamRunnable2<P> implements Runnable {
    public P[] params = null;

    // Any exception thrown by the task is swallowed.
    @Override
    public final void run() {
        try {
            // Params may still be null if nothing set them, and execute receives that null.
            this.execute(this.params);
        } catch (Exception e) {
            ;
        }
    }

    public abstract void execute(P... params);
}
