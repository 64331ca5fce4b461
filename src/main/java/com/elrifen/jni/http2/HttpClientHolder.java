/*
 * Holds a single public static OkHttp client builder that any code may set or read.
 */
package com.elrifen.jni.http2;

import okhttp3.OkHttpClient;

public final class HttpClientHolder {
    public static OkHttpClient.Builder clientBuilder;
}
