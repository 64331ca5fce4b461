package com.elrifen.jni.handlers;

import android.util.Log;

/**
 * Log sink of RequestInterceptor; kind 0 writes to logcat under the tag "OkHttp".
 */
public final class RequestHandler {
    public final int kind;

    public RequestHandler(int kind) {
        this.kind = kind;
    }

    public void log(String message) {
        Log.d("OkHttp", message);
    }
}
