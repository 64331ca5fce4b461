/*
 * Static helpers that cast the requestor to RangeSlider and forward the start and stop of touch
 * tracking to the listener. A requestor that is not a RangeSlider throws ClassCastException.
 */
package com.elrifen.jni.slider;

import com.google.android.material.slider.RangeSlider;

public final class RangeSliderTouchDispatch {
    public static void dispatchStartTouch(RangeSlider.OnSliderTouchListener listener, Object requestor) {
        listener.onStartTrackingTouch((RangeSlider) requestor);
    }

    public static void dispatchStopTouch(RangeSlider.OnSliderTouchListener listener, Object requestor) {
        listener.onStopTrackingTouch((RangeSlider) requestor);
    }
}
