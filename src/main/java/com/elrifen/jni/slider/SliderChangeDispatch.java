/*
 * Static helper that casts a plain Object to Slider and forwards a value change to the listener.
 */
package com.elrifen.jni.slider;

import com.google.android.material.slider.Slider;

public final class SliderChangeDispatch {
    public static void dispatchValueChange(Slider.OnChangeListener listener, Object slider, float value, boolean fromUser) {
        listener.onValueChange((Slider) slider, value, fromUser);
    }
}
