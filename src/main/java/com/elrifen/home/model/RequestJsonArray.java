package com.elrifen.home.model;

import org.json.JSONArray;

import java.util.Collection;

/**
 * JSONArray with a chainable put, used inside request bodies.
 */
public class RequestJsonArray extends JSONArray {

    public RequestJsonArray() {
    }

    public RequestJsonArray(Collection<?> values) {
        super(values);
    }

    public RequestJsonArray add(Object value) {
        put(value);
        return this;
    }

    public String toJson() {
        return toString();
    }
}
