/*
 * Holds one shared, mutable array of seven fixed integer ids.
 */
package com.elrifen.jni.wheel;

public final class WheelAttrs {
    public static final int[] ids = new int[] {
        2130904357,
        2130904358,
        2130904359,
        2130904360,
        2130904361,
        2130904362,
        2130904363,
    };
}
