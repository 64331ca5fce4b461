package com.elrifen.jni.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

/**
 * Refocuses the camera every two seconds while it is in auto or macro focus mode.
 */
public final class AutoFocusManager implements Camera.AutoFocusCallback {
    public final Camera camera;
    public final boolean useAutoFocus;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean stopped;

    public final Runnable focusTask = new Runnable() {
        @Override
        public void run() {
            if (!stopped) {
                try {
                    camera.autoFocus(AutoFocusManager.this);
                } catch (RuntimeException e) {
                    // focus is retried on the next round only after a callback
                }
            }
        }
    };

    public AutoFocusManager(Camera camera) {
        this.camera = camera;
        String focusMode = camera.getParameters().getFocusMode();
        useAutoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)
                || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode);
        if (useAutoFocus) {
            focusTask.run();
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera theCamera) {
        if (!stopped) {
            handler.postDelayed(focusTask, 2000L);
        }
    }

    public void stop() {
        stopped = true;
        handler.removeCallbacks(focusTask);
        if (useAutoFocus) {
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException e) {
                // the camera may be released already
            }
        }
    }
}
