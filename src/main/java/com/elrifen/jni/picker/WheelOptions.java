package com.elrifen.jni.picker;

import android.widget.LinearLayout;

import com.elrifen.home.R;
import com.elrifen.jni.wheel.WheelView;
import com.elrifen.jni.wheellistener.OnItemSelectedListener;

import java.util.List;

/**
 * The three wheels of a picker and the item lists they show. In linkage mode items2 and items3
 * hold one sublist per item of the wheel before.
 */
public final class WheelOptions<T> {
    public final WheelView wheel1;
    public final WheelView wheel2;
    public final WheelView wheel3;

    public List<T> items1;
    public List<List<T>> items2;
    public List<List<List<T>>> items3;

    public boolean linkage = true;
    public OnPickedListener optionsChangeListener;
    public OnItemSelectedListener wheel2Listener;

    public WheelOptions(LinearLayout view) {
        wheel1 = view.findViewById(R.id.options1);
        wheel2 = view.findViewById(R.id.options2);
        wheel3 = view.findViewById(R.id.options3);
    }
}
