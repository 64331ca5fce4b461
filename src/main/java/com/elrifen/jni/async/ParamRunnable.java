/*
 * Runnable that hands its preset argument field to execute.
 */
package com.elrifen.jni.async;

public abstract class ParamRunnable<P> implements Runnable {
    public P argument = null;

    public abstract void execute(P arg);

    @Override // java.lang.Runnable
    public final void run() {
        // Exceptions from execute are dropped here; Errors are rethrown.
        try {
            execute(argument);
        } catch (Exception unused) {
        } catch (Throwable th) {
            throw th;
        }
    }
}
