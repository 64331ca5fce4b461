package com.elrifen.jni.setup;

import com.elrifen.jni.kdslock.LockCallback;

/**
 * The host of the device list: it gets the lock operation callbacks and passes them to its tabs.
 */
public interface SetupCallback extends LockCallback {
}
