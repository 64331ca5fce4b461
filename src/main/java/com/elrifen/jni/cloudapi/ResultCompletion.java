package com.elrifen.jni.cloudapi;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.jni.async.ChunkedLogger;
import com.elrifen.jni.binding3.BindingScanFragment;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.dispatch.DispatchTask;
import com.elrifen.jni.task.CallbackTask;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

import java9.util.function.BiConsumer;

/**
 * Completion callback; mode 0 hands a JSON result to a handler, any other mode refills a scan
 * fragment's device list.
 */
public final class ResultCompletion implements BiConsumer {
    public final int mode;
    public final Object target;

    public ResultCompletion(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final BiConsumer andThen(BiConsumer biConsumer) {
        return com.elrifen.jni.c8.b.a(this, biConsumer);
    }

    @Override
    public final void accept(Object t, Object u) {
        int mode = this.mode;
        Object target = this.target;
        switch (mode) {
            case 0:
                ResponseHandler handler = (ResponseHandler) target;
                JsonObject jsonObject = (JsonObject) t;
                Throwable error = (Throwable) u;
                BaseTaskObject.postTask(new CallbackTask(jsonObject, handler, error, 1));
                return;
            default:
                BindingScanFragment fragment = (BindingScanFragment) target;
                List response = (List) t;
                Throwable scanError = (Throwable) u;
                List allDeviceList = fragment.devices;
                // The list is replaced rather than appended, so repeated scans do not leave
                // duplicates; the elements must be Comparable for the sort.
                allDeviceList.clear();
                allDeviceList.addAll(response);
                Collections.sort(allDeviceList);
                // List changes are made here, but the screen update is posted to the main thread.
                ChunkedLogger.runOnMain(new DispatchTask(fragment, 6));
                return;
        }
    }
}
