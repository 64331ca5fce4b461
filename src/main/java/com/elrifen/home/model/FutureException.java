package com.elrifen.home.model;

import com.elrifen.jni.callback3.HttpFailure;

/**
 * Unchecked failure of a cloud call inside a future chain; code is the server's result code, or
 * -1 when there is none.
 */
public class FutureException extends RuntimeException {
    public final int code;

    public FutureException(int code, String message) {
        super(message);
        this.code = code;
    }

    public FutureException(String message) {
        this(-1, message);
    }

    public FutureException(HttpFailure failure) {
        this(failure.code, failure.message);
    }
}
