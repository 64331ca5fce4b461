package com.elrifen.jni.tasks;

import com.elrifen.home.model.FutureException;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;

import java9.util.concurrent.CompletionException;

/**
 * Hands the outcome of a cloud future chain to its handler: onSucc with the data, or onFail with
 * the failure the chain stopped on (its server code and message when it was a FutureException).
 * Kind 1 is the only kind used.
 */
public final class CallbackTask implements Runnable {
    public final Object data;
    public final ResponseHandler handler;
    public final Throwable throwable;
    public final int kind;

    public CallbackTask(Object data, ResponseHandler handler, Throwable throwable, int kind) {
        this.data = data;
        this.handler = handler;
        this.throwable = throwable;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (throwable == null) {
            handler.onSucc(data);
            return;
        }
        Throwable cause = throwable instanceof CompletionException && throwable.getCause() != null
                ? throwable.getCause() : throwable;
        handler.onFail(cause instanceof FutureException
                ? new HttpFailure(((FutureException) cause).code, cause.getMessage())
                : new HttpFailure(cause.getMessage()));
    }
}
