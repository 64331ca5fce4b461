/*
 * Empty marker type that OadGattManager holds and casts to OadSession.
 */
package com.elrifen.jni.oad;

public interface OadCallback {
}
