/*
 * Converts an OkHttp Response into a value of type T, as FileConverter does for files.
 */
package com.elrifen.jni.download;

import java.io.IOException;

import okhttp3.Response;

public interface ResponseConverter<T> {

    T convert(Response response) throws IOException;
}
