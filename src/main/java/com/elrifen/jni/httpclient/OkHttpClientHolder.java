package com.elrifen.jni.httpclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elrifen.home.core.net.okgo.cache.CacheMode;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client every request uses, with its settings and the main-thread handler that
 * async results are delivered on. The splash installs the configured client.
 */
public final class OkHttpClientHolder {
    public Context context;
    public CacheMode cacheMode;
    public long cacheTime;
    public int retryCount;
    public OkHttpClient okHttpClient = new OkHttpClient();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static OkHttpClientHolder getInstance() {
        return Holder.INSTANCE;
    }

    public void setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public static final class Holder {
        public static final OkHttpClientHolder INSTANCE = new OkHttpClientHolder();
    }
}
