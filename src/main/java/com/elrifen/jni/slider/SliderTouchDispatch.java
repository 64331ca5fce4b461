/*
 * Static helpers that cast the requestor to Slider and forward the start and stop of touch
 * tracking to the listener. A requestor that is not a Slider throws ClassCastException.
 */
package com.elrifen.jni.slider;

import com.google.android.material.slider.Slider;

public final class SliderTouchDispatch {
    public static void dispatchStartTouch(Slider.OnSliderTouchListener listener, Object requestor) {
        listener.onStartTrackingTouch((Slider) requestor);
    }

    public static void dispatchStopTouch(Slider.OnSliderTouchListener listener, Object requestor) {
        listener.onStopTrackingTouch((Slider) requestor);
    }
}
