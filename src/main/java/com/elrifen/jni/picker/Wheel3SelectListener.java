package com.elrifen.jni.picker;

import com.elrifen.jni.wheellistener.OnItemSelectedListener;

/**
 * Reports wheel 3's new index, with the other wheels' current ones, to the change listener.
 */
public final class Wheel3SelectListener implements OnItemSelectedListener {
    public final WheelOptions picker;

    public Wheel3SelectListener(WheelOptions picker) {
        this.picker = picker;
    }

    @Override
    public final void onItemSelected(int index) {
        picker.optionsChangeListener.onPicked(picker.wheel1.getCurrentItem(), picker.wheel2.getCurrentItem(), index);
    }
}
