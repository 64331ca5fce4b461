/*
 * Carries the outcome of one request as a success flag, a code, a message and typed data. It is
 * built from a parsed response envelope, from a raw HTTP status and body, or from an error message
 * alone.
 */
package com.elrifen.jni.callback3;

import com.elrifen.home.model.ResponseBean;
import com.google.gson.JsonElement;

import okhttp3.Request;

public final class
HttpResult<T> extends NetworkTaskBase<T> {

    public final int code;
    public final T data;
    public final String message;
    public final boolean success;

    public HttpResult(final String message) {
        this.success = false;
        this.code = -1;
        this.message = message;
        this.data = null;
    }

    public HttpResult(final Request request,
               final ResponseBean<JsonElement> responseBean,
               final Class<T> dataClass) {
        urlToString(request);
        bodyToString(request);

        this.success = responseBean.isSuccess();
        this.code = responseBean.getResultCode();
        this.message = responseBean.message;
        // Data is null when conversion fails, because convert swallows the error.
        this.data = this.convert(responseBean.result, dataClass);
    }

    public HttpResult(final Request request, final int code, final T body) {
        urlToString(request);
        bodyToString(request);

        // Only 2xx counts as success, so 204 gives true while 304 and 404 give false.
        this.success = code >= 200 && code < 300;
        this.code = code;
        this.message = "";
        this.data = body;
    }

    public HttpResult(final Request request, final String message) {
        urlToString(request);
        bodyToString(request);

        this.success = false;
        // Failures without a status use code -1 and null data.
        this.code = -1;
        this.message = message;
        this.data = null;
    }

}
