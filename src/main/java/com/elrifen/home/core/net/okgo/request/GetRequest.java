package com.elrifen.home.core.net.okgo.request;

import com.elrifen.home.core.net.okgo.request.base.Request;

/**
 * GET of a URL, used for file downloads.
 */
public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public okhttp3.Request generateRequest() {
        return new okhttp3.Request.Builder().url(url).tag(tag).get().build();
    }
}
