/*
 * Takes a request result and a throwable and wraps both, with the callback, in a CallbackTask
 * posted through BaseTaskObject. Kind only changes the cast: 0 expects a SigninBean, any other
 * kind a JsonObject. Every branch passes 1 as the task's last argument.
 */
package com.elrifen.jni.cloudapi;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.model.SigninBean;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.tasks.CallbackTask;
import com.google.gson.JsonObject;

import java9.util.function.BiConsumer;

// Posts the request result and error to the callback as a task.
public final class TaskPosterConsumer implements BiConsumer {
    public final int kind;
    public final ResponseHandler callback;

    public TaskPosterConsumer(ResponseHandler callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void accept(Object signinBean, Object throwable) {
        switch (kind) {
            case 0: {
                // A result of the wrong type throws ClassCastException here, while a null result
                // or null throwable passes the cast.
                BaseTaskObject.postTask(new CallbackTask((SigninBean) signinBean, callback, (Throwable) throwable, 1));
                break;
            }
            case 1: {
                BaseTaskObject.postTask(new CallbackTask((JsonObject) signinBean, callback, (Throwable) throwable, 1));
                break;
            }
            default: {
                BaseTaskObject.postTask(new CallbackTask((JsonObject) signinBean, callback, (Throwable) throwable, 1));
                break;
            }
        }
    }
}
