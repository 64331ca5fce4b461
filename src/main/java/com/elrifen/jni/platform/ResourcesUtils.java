/*
 * Static one-call wrappers that hide the keyboard, clear light status and navigation bar
 * appearance, and build resource providers and loaders.
 */
package com.elrifen.jni.platform;

import android.content.res.loader.ResourcesLoader;
import android.content.res.loader.ResourcesProvider;
import android.os.ParcelFileDescriptor;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import java.io.IOException;

public final class ResourcesUtils {
    public static void hideIme(WindowInsetsController controller) {
        controller.hide(WindowInsets.Type.ime());
    }

    public static void clearLightStatusBars(WindowInsetsController controller) {
        // Value 0 under the light status bar mask clears just that bit, undoing
        // PlatformUtils.setLightStatusBars.
        controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void clearLightNavigationBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static ResourcesProvider loadResourcesProvider(ParcelFileDescriptor fd) throws IOException {
        // Reads a compiled resources table from the descriptor. Null means no assets provider is
        // attached.
        return ResourcesProvider.loadFromTable(fd, null);
    }

    public static ResourcesLoader createResourcesLoader() {
        return new ResourcesLoader();
    }
}
