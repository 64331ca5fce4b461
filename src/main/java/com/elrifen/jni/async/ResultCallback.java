/*
 * Two-way result callback: onSucc receives the value of type T, and onFail receives the reason of
 * type E.
 */
package com.elrifen.jni.async;

public interface ResultCallback<T, E> {
    void onSucc(T result);

    void onFail(E reason);
}
