package com.elrifen.jni.http;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Outcome of an async request: the converted body on success, the error on failure, plus the call
 * and the raw response (null when none arrived).
 */
public final class HttpResult<T> {
    public final T data;
    public final Throwable error;
    public final Call call;
    public final Response response;

    public HttpResult(T data, Throwable error, Call call, Response response) {
        this.data = data;
        this.error = error;
        this.call = call;
        this.response = response;
    }
}
