/*
 * View pager whose swipe paging can be switched off through setScrollEnable. While scrollEnabled
 * is false it never intercepts touches, so children still receive them, and onTouchEvent reports
 * every event consumed without letting the pager move.
 */
package com.elrifen.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class AlfredViewPager extends ViewPager {
    public boolean scrollEnabled = true;

    public AlfredViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return scrollEnabled ? super.onTouchEvent(event) : true;
    }

    public void setScrollEnable(boolean enabled) {
        scrollEnabled = enabled;
    }
}
