package com.elrifen.home.model;

// JSON keys: {"code": int (0 = success, else the server's error code), "message": String, "result": T}

/**
 * Envelope of every cloud reply; result holds the payload of a successful call.
 */
public class ResponseBean<T> {
    public int code;
    public String message;
    public T result;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getResultCode() {
        return code;
    }
}
