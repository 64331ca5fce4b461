/*
 * Holds one public integer constant, zero, on a class extending the shared task base.
 */
package com.elrifen.jni.device;

import com.elrifen.home.base.BaseTaskObject;

public final class CommandConstants extends BaseTaskObject {
    public static final int value = 0;
}
