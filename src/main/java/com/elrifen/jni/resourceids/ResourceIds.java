/*
 * Holds one fixed resource id in a public static array, read by index.
 */
package com.elrifen.jni.resourceids;

public final class ResourceIds {

    public static final int[] ids = new int[]{
            0x7f0301b6
    };
}
