/*
 * Holds a one-element array of attribute resource ids.
 */
package com.elrifen.jni.attrs;

public final class Attributes {
    public static final int[] attrIds = new int[]{2130904133};
}
