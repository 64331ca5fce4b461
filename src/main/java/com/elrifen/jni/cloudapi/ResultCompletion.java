/*
 * Completion step that forwards a future chain's JSON result or failure to a ResponseHandler.
 */
package com.elrifen.jni.cloudapi;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.tasks.CallbackTask;
import com.google.gson.JsonObject;

import java9.util.function.BiConsumer;

/**
 * Completion callback; mode 0, the only mode used, hands a JSON result to a handler.
 */
public final class ResultCompletion implements BiConsumer {
    public final int mode;
    public final Object target;

    public ResultCompletion(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void accept(Object t, Object u) {
        ResponseHandler handler = (ResponseHandler) target;
        JsonObject jsonObject = (JsonObject) t;
        Throwable error = (Throwable) u;
        BaseTaskObject.postTask(new CallbackTask(jsonObject, handler, error, 1));
    }
}
