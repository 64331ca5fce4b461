/*
 * Reports a lock operation's start, progress, success or failure, each with the lock; a failure
 * also carries the error.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLock;

public interface LockCallback {
    void onFailed(KdsLock lock, AlfredError error);
    void onStarted(KdsLock lock);
    void onSucceeded(KdsLock lock);
    void onProgress(KdsLock lock);
}
