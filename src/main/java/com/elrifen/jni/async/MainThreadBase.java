/*
 * When the class is first initialized, the static block builds a main-looper Handler and an
 * EventDispatchTask and keeps neither.
 */
package com.elrifen.jni.async;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public abstract class MainThreadBase extends Application {
    static {
        new Handler(Looper.getMainLooper());
        new EventDispatchTask();
    }
}
