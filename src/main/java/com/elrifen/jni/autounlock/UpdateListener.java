/*
 * Single-method callback, invoked through onUpdate.
 */
package com.elrifen.jni.autounlock;

public interface UpdateListener {
    void onUpdate();
}
