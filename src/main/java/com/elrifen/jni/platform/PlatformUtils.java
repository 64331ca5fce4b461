/*
 * Static one-call wrappers over Android platform APIs: process exit history, showing the keyboard,
 * light system bar appearance and an anonymous in-memory file.
 */
package com.elrifen.jni.platform;

import android.app.ActivityManager;
import android.system.ErrnoException;
import android.system.Os;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import java.io.FileDescriptor;
import java.util.List;

public final class PlatformUtils {
    public static List getExitReasons(ActivityManager activityManager) {
        // A null package name means the caller's own package. Pid 0 and maxNum 0 ask for all
        // recorded exits of any of its processes.
        return activityManager.getHistoricalProcessExitReasons(null, 0, 0);
    }

    public static void showIme(WindowInsetsController controller) {
        controller.show(WindowInsets.Type.ime());
    }

    public static void setLightStatusBars(WindowInsetsController controller) {
        // The value and the mask are the same flag, so only the light status bar bit is set and
        // the other appearance bits are kept.
        controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void setLightNavigationBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static FileDescriptor createMemoryFd() throws ErrnoException {
        // Flags 0 gives a plain memory-backed file. The name is only a label and need not be
        // unique.
        return Os.memfd_create("temp.arsc", 0);
    }

    public static void noop() {
    }
}
