package com.elrifen.jni.callback;

import com.elrifen.home.model.AlfredError;

/**
 * Result of one command sent to a lock or through its gateway.
 */
public abstract class BaseCallback {

    public abstract void onSuccess();

    public abstract void onError(AlfredError error);
}
