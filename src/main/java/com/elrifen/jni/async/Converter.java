/*
 * Adds no members, giving ResultCallback's contract a second type name.
 */
package com.elrifen.jni.async;

public interface Converter<T, E> extends ResultCallback<T, E> {
}
