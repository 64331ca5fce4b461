/*
 * Declares a two-parameter generic interface whose one method returns an Object.
 */
package com.elrifen.jni.cache;

public interface KeyProvider<T, R> {

	Object provide();
}
