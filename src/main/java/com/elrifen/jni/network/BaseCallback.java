package com.elrifen.jni.network;

import com.elrifen.home.core.net.okgo.model.Progress;
import com.elrifen.jni.callback.TransferCallback;

/**
 * Base of the async request callbacks; progress is ignored unless a subclass wants it.
 */
public abstract class BaseCallback<T> implements TransferCallback<T> {

    @Override
    public void onProgress(Progress progress) {
    }
}
