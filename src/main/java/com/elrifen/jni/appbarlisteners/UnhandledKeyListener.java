/*
 * Forwards unhandled key events to the static AppBarLayout.BaseBehavior.b, passing the behavior,
 * view and app bar captured at construction along with the event's own view and key event. The
 * boolean that call returns is reported as whether the event was handled.
 */
package com.elrifen.jni.appbarlisteners;

import android.view.KeyEvent;
import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

public final class UnhandledKeyListener implements View.OnUnhandledKeyEventListener {
    public final AppBarLayout.BaseBehavior behavior;
    public final AppBarLayout appBarLayout;
    public final View targetView;

    public UnhandledKeyListener(AppBarLayout.BaseBehavior baseBehavior, View view, AppBarLayout appBarLayout) {
        this.behavior = baseBehavior;
        this.targetView = view;
        this.appBarLayout = appBarLayout;
    }

    @Override
    public final boolean onUnhandledKeyEvent(View view, KeyEvent keyEvent) {
        return AppBarLayout.BaseBehavior.b(this.behavior, this.targetView, this.appBarLayout, view, keyEvent);
    }
}
