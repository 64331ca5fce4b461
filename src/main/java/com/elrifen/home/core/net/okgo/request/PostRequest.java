package com.elrifen.home.core.net.okgo.request;

import com.elrifen.home.core.net.okgo.request.base.Request;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * POST of a JSON body.
 */
public class PostRequest<T> extends Request<T, PostRequest<T>> {
    public static final MediaType MEDIA_TYPE_JSON = MediaType.get("application/json;charset=utf-8");

    public RequestBody body;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upJson(JSONObject json) {
        body = RequestBody.create(json.toString(), MEDIA_TYPE_JSON);
        return this;
    }

    @Override
    public okhttp3.Request generateRequest() {
        return new okhttp3.Request.Builder().url(url).tag(tag).post(body).build();
    }
}
