/*
 * Static wrappers around platform methods added in API 23: permission checks, layer gravity,
 * StrictMode resource-mismatch detection and StaticLayout.Builder options. Callers must check the
 * SDK level before calling them on older devices.
 */
package com.elrifen.jni.autounlock;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.os.StrictMode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;

public final class CompatUtils {
    public static int checkUpdateDeviceStatsPermission(Context context) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this context's own
        // process.
        return context.checkSelfPermission("android.permission.UPDATE_DEVICE_STATS");
    }

    public static void setDrawableGravity(LayerDrawable drawable) {
        // Layer index 1 is the second layer, so the drawable needs at least two layers.
        drawable.setLayerGravity(1, 17);
    }

    public static void enableResourceMismatchDetection(StrictMode.ThreadPolicy.Builder builder) {
        // Adds the check to the builder only; it takes effect once the built policy is installed.
        builder.detectResourceMismatches();
    }

    public static void setLineSpacingCompat(StaticLayout.Builder builder, float spacingAdd, float spacingMult) {
        // The platform takes the extra spacing before the multiplier, and this wrapper keeps that
        // order.
        builder.setLineSpacing(spacingAdd, spacingMult);
    }


    public static void setAlignmentCompat(StaticLayout.Builder builder, Layout.Alignment alignment) {
        builder.setAlignment(alignment);
    }
    public static void setEllipsizeCompat(StaticLayout.Builder builder, TextUtils.TruncateAt truncateAt) {
        builder.setEllipsize(truncateAt);
    }
}
