/*
 * Adapter that forwards the outcome of an asynchronous post started by postAsync to a
 * ResponseHandler.
 */
package com.elrifen.jni.cloudapi;

import com.elrifen.home.model.ResponseBean;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.callback.JsonResponseCallback;
import com.elrifen.jni.http.HttpResult;
import com.google.gson.JsonElement;

public final class ResponseCallback extends JsonResponseCallback<ResponseBean<JsonElement>> {
    /**
     * May be null; both callbacks then do nothing and the response is dropped.
     */
    public final ResponseHandler handler;

    public ResponseCallback(ResponseHandler responseHandler) {
        this.handler = responseHandler;
    }

    @Override
    public final void onSuccess(HttpResult<ResponseBean<JsonElement>> netResponse) {
        ResponseHandler responseHandler = this.handler;
        if (responseHandler != null) {
            responseHandler.onResponseSuccess(netResponse);
        }
    }

    @Override
    public final void onError(HttpResult<ResponseBean<JsonElement>> netResponse) {
        ResponseHandler responseHandler = this.handler;
        if (responseHandler != null) {
            responseHandler.onResponseError(netResponse);
        }
    }
}
