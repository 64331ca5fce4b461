package com.elrifen.jni.async;

import android.os.Handler;
import android.os.Looper;

import com.elrifen.jni.app.AppBase;

public abstract class MainThreadBase extends AppBase {
    static {
        // Both objects are built in this class's static block and are not stored in any field.
        new Handler(Looper.getMainLooper());
        new EventDispatchTask();
    }
}
