/*
 * Declares a start contract with an empty nested Listener interface.
 */
package com.elrifen.jni.kdslock;

public interface Startable {
    void start();

    interface Listener {
    }
}
