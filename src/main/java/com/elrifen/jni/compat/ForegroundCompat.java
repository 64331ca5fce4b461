/*
 * Static forwarding wrappers around Android framework calls for views, notification builders,
 * window insets, a coordinator layout and services, and the class holds no state. Apart from the
 * empty doNothing, each method passes its arguments to one framework call, sometimes reordered or
 * with fixed extra values, and returns that call's result if it has one. No call order is required
 * between the methods.
 */
package com.elrifen.jni.compat;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.elrifen.autounlock.BaseAutoUnlockService;

import java.util.concurrent.Executor;

public final class ForegroundCompat {

    public static void doNothing() {
    }

    public static void setViewTransitionAlpha(float alpha, View layer) {
        layer.setTransitionAlpha(alpha);
    }

    public static void setViewTransitionVisibility(int visibility, View layer) {
        layer.setTransitionVisibility(visibility);
    }

    public static void setActionContextual(Notification.Action.Builder builder, boolean isContextual) {
        builder.setContextual(isContextual);
    }

    public static void setAllowContextualActions(Notification.Builder builder, boolean allow) {
        builder.setAllowSystemGeneratedContextualActions(allow);
    }

    public static void setSystemInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static WindowInsets.Builder newInsetsBuilder(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }

    public static void saveStyleableAttributes(
            CoordinatorLayout layout,
            Context context,
            int[] attrs,
            AttributeSet set,
            TypedArray a,
            int defStyleAttr)
    {
        // Always passes 0 as the final default style resource, so callers can supply a default
        // style only through defStyleAttr.
        layout.saveAttributeDataForStyleable(context, attrs, set, a, defStyleAttr, 0);
    }
    
    public static void startForegroundCompat(BaseAutoUnlockService service, Notification notification) {
        // The notification id 10003 and the type value 24 are fixed, so every service started
        // through this wrapper uses the same notification id.
        service.startForeground(10003, notification, 24);
    }

    public static boolean bindServiceCompat(
            Context context,
            Intent service,
            ServiceConnection conn,
            int flags,
            Executor executor) {
        // Reorders the arguments into the framework's intent, flags, executor, connection
        // overload. A false result means the bind was not made.
        return context.bindService(service, flags, executor, conn);
    }
}
