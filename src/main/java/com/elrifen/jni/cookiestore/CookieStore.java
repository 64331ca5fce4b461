package com.elrifen.jni.cookiestore;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookie store kept in shared preferences, one entry per host holding its cookies in Set-Cookie
 * form. Expired cookies are dropped on load and save; a new cookie replaces the one with the same
 * name, domain and path.
 */
public final class CookieStore implements CookieStoreBase {
    private final SharedPreferences prefs;

    public CookieStore(Context context) {
        prefs = context.getSharedPreferences("cookie_store", Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void saveCookies(HttpUrl url, List<Cookie> cookies) {
        Set<String> kept = new HashSet<>();
        long now = System.currentTimeMillis();
        for (Cookie old : loadAll(url)) {
            boolean replaced = false;
            for (Cookie cookie : cookies) {
                replaced |= cookie.name().equals(old.name()) && cookie.domain().equals(old.domain())
                        && cookie.path().equals(old.path());
            }
            if (!replaced) kept.add(old.toString());
        }
        for (Cookie cookie : cookies) {
            if (cookie.expiresAt() > now) kept.add(cookie.toString());
        }
        prefs.edit().putStringSet(url.host(), kept).apply();
    }

    @Override
    public synchronized List<Cookie> loadCookies(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : loadAll(url)) {
            if (cookie.matches(url)) result.add(cookie);
        }
        return result;
    }

    private List<Cookie> loadAll(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (String text : prefs.getStringSet(url.host(), Collections.<String>emptySet())) {
            Cookie cookie = Cookie.parse(url, text);
            if (cookie != null && cookie.expiresAt() > now) cookies.add(cookie);
        }
        return cookies;
    }
}
