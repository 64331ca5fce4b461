package com.elrifen.home.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject with a chainable put, used to build request bodies.
 */
public class RequestJsonObject extends JSONObject {

    /**
     * A null value removes the key, as JSONObject.put does.
     */
    public RequestJsonObject add(String key, Object value) {
        try {
            put(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    public String toJson() {
        return toString();
    }
}
