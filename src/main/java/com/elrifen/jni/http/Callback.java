/*
 * Empty interface. FileCache casts its stored object to this type on the way to CacheContext.
 */
package com.elrifen.jni.http;

public interface Callback {

}
