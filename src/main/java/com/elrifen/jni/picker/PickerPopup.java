/*
 * Base popup that shows a root view inside config.decorView, sliding the content container in and
 * out. show and dismiss share isAdded and dismissing: isAdded blocks a second add, and dismissing
 * blocks a second out animation until DismissRunnable removes the view and clears both flags.
 */
package com.elrifen.jni.picker;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public class PickerPopup {

    /**
     * 配置
     */
    public PickerOptions config;

    /**
     * 是否已经显示
     */
    public boolean isAdded;

    public ViewGroup rootView;        // 这个是window的最顶层View
    public ViewGroup contentContainer;
    public Animation inAnimation;
    public Animation outAnimation;

    //是否正在执行消失动画
    public boolean dismissing;

    /**
     * Show View
     */
    public final void show() {
        if (isShowing()) return;
        //标记已添加，防止重复添加此布局.
        isAdded = true;
        config.decorView.addView(rootView);
        contentContainer.startAnimation(inAnimation);
        rootView.requestFocus();
    }

    /**
     * dismiss
     */
    public final void dismiss() {
        //防止多次调用dismiss,导致回调多次
        if (dismissing) {
            return;
        }
        //添加动画监听器
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                //动画结束后移除布局.
                config.decorView.post(new DismissRunnable(PickerPopup.this));
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentContainer.startAnimation(outAnimation);
        // Set here and cleared only by DismissRunnable, so a back press or outside touch during
        // the animation is ignored.
        dismissing = true;
    }

    public final View.OnKeyListener keyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			//只处理返回键按下
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				if (isShowing()) {
					dismiss();
					return true;
				}
			}
			return false;
		}
	};

    private boolean isShowing(){
        return rootView.getParent() != null || isAdded;
    }

	public final View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Only the down event dismisses; returning false leaves the event unconsumed.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				dismiss();
			}
			return false;
		}
	};

    /**
     * The context is not used; subclasses must set config, rootView, contentContainer and both
     * animations before show or dismiss is called.
     */
    public PickerPopup(final Context context) {
        // Views are created by subclasses.
    }

}
