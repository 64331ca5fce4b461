package com.elrifen.jni.cloudapi;

import com.elrifen.jni.handlers.RequestHandler;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request line and the status and time of its response; the request passes unchanged.
 */
public final class RequestInterceptor implements Interceptor {
    public final RequestHandler logger;

    public RequestInterceptor(RequestHandler logger) {
        this.logger = logger;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        logger.log("--> " + request.method() + " " + request.url());
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        logger.log("<-- " + response.code() + " " + request.url() + " (" + (System.nanoTime() - start) / 1000000L + "ms)");
        return response;
    }
}
