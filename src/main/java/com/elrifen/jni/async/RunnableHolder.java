/*
 * Pairs a Runnable with an enabled flag that the constructor sets to true.
 */
package com.elrifen.jni.async;

public final class RunnableHolder {

	public final Runnable runnable;
	public final boolean enabled;

	public RunnableHolder(Runnable runnable) {
        this.runnable = runnable;
        this.enabled = true;
    }
}
