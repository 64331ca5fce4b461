/*
 * Base Service with one main-looper Handler shared by all subclasses and a per-instance tag
 * holding the runtime class's simple name; postOnMain posts immediately for non-positive delays
 * and discards posting exceptions.
 */
package com.elrifen.jni.async;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;

public abstract class HandlerService extends Service {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final String tag = getClass().getSimpleName();

    public static void postOnMain(long delayms, Runnable task) {
        try {
            if (delayms > 0L) {
                mainHandler.postDelayed(task, delayms);
            } else {
                mainHandler.post(task);
            }
        } catch (Exception e) {}
    }
}
