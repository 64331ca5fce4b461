// Stands for the native part of the GIF decoder (android-gif-drawable), which has no build for
// the host: a GIF image view shows its picture as a plain image view does, as the library does
// with a resource it cannot decode. Tests that show GIF image views use
// @Config(shadows = GifStandIn.class, instrumentedPackages = "pl.droidsonroids.gif").
package com.elrifen.stubs;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class GifStandIn {
    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }
}
