package com.elrifen.jni.cookiestore;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps the cookies the server sets and gives back those that go with a request.
 */
public interface CookieStoreBase {

    void saveCookies(HttpUrl url, List<Cookie> cookies);

    List<Cookie> loadCookies(HttpUrl url);
}
