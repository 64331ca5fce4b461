package com.elrifen.home.core.net.okgo;

import com.elrifen.home.core.net.okgo.request.GetRequest;

/**
 * Entry point for requests on the shared client.
 */
public final class OkGo {

    private OkGo() {
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
