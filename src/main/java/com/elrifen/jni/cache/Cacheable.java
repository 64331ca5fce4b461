/*
 * Declares an empty generic marker interface, implemented by the cache policy holder.
 */
package com.elrifen.jni.cache;

public interface Cacheable<T> {
}
