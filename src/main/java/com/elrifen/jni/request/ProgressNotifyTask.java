/*
 * Runnable that keeps the request given to its constructor and, when run, reads the
 * TransferCallback stored in that request's b field and calls getClass on it only when it is not
 * null.
 */
package com.elrifen.jni.request;

import com.elrifen.home.core.net.okgo.model.Progress;
import com.elrifen.jni.callback.TransferCallback;

/**
 * Progress通知任务.
 */
public final class ProgressNotifyTask implements Runnable {
    @Override
    public final void run() {
        TransferCallback callback = request.b;
        if (null != callback) {
            callback.getClass();
        }
    }

    public final com.elrifen.home.core.net.okgo.request.base.a request;

    public ProgressNotifyTask(com.elrifen.home.core.net.okgo.request.base.a request, Progress progress) {
        this.request = request;
    }
}
