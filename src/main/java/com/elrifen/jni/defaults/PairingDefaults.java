/*
 * Holds one shared integer constant, DEFAULT_VALUE, whose value is zero.
 */
package com.elrifen.jni.defaults;

public final class PairingDefaults {
    public static final int DEFAULT_VALUE = 0;
}
