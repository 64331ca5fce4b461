/*
 * Static helper that casts a plain Object to RangeSlider and forwards a value change to the given
 * listener.
 */
package com.elrifen.jni.slider;

import com.google.android.material.slider.RangeSlider;

public final class RangeSliderChangeDispatch {
    public static void dispatchValueChange(RangeSlider.OnChangeListener listener, Object rangeSlider, float value, boolean fromUser) {
        listener.onValueChange((RangeSlider) rangeSlider, value, fromUser);
    }
}
