/*
 * Declares an empty final class with no members or behavior.
 */
package com.elrifen.jni.cache;

public final class CacheHelper {
}
