/*
 * Adapts a cookie store to OkHttp's CookieJar: cookies from responses are saved into it and
 * requests load theirs from it, with each call synchronized on this bridge.
 */
package com.elrifen.jni.cookie;

import androidx.annotation.NonNull;

import com.elrifen.jni.cookiestore.CookieStore;
import com.elrifen.jni.cookiestore.CookieStoreBase;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class CookieJarBridge implements CookieJar {
    /**
     * Declared as the base type, but the constructor only accepts a CookieStore and the field is
     * final, so the casts below always succeed.
     */
    public final CookieStoreBase store;

    public CookieJarBridge(@NonNull CookieStore store) {
        this.store = store;
    }

    @Override
    public final synchronized void saveFromResponse(@NonNull HttpUrl url, List<Cookie> cookies) {
        ((CookieStore) store).saveCookies(url, cookies);
    }

    @NonNull
    @Override
    public final synchronized List<Cookie> loadForRequest(@NonNull HttpUrl url) {
        return ((CookieStore) store).loadCookies(url);
    }
}
