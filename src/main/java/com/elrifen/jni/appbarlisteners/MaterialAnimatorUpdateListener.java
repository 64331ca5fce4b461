/*
 * Routes each ValueAnimator frame to one of two static handlers, chosen by the id fixed at
 * construction. Id 0 passes the target as an AppBarLayout and the argument as a
 * MaterialShapeDrawable to AppBarLayout.a. Every other id passes them as an
 * ExpandCollapseAnimationHelper and a Rect to ExpandCollapseAnimationHelper.a, together with the
 * animator.
 */
package com.elrifen.jni.appbarlisteners;

import android.animation.ValueAnimator;
import android.graphics.Rect;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.internal.ExpandCollapseAnimationHelper;
import com.google.android.material.shape.MaterialShapeDrawable;

public final class MaterialAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int id;
    /**
     * Held as Object. If the type does not match the id, the cast in onAnimationUpdate throws
     * ClassCastException on the first frame.
     */
    public final Object target;
    public final Object argument;

    public MaterialAnimatorUpdateListener(Object target, Object argument, int id) {
        this.id = id;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.id) {
            case 0:
                AppBarLayout.a((AppBarLayout) this.target, (MaterialShapeDrawable) this.argument, valueAnimator);
                return;
            default:
                ExpandCollapseAnimationHelper.a((ExpandCollapseAnimationHelper) this.target, (Rect) this.argument, valueAnimator);
                return;
        }
    }
}
