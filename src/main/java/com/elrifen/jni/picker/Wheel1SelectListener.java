package com.elrifen.jni.picker;

import com.elrifen.jni.wheellistener.OnItemSelectedListener;

/**
 * Reports wheel 1's new index, with the other wheels' current ones, to the change listener.
 */
public final class Wheel1SelectListener implements OnItemSelectedListener {
    public final WheelOptions picker;

    public Wheel1SelectListener(WheelOptions picker) {
        this.picker = picker;
    }

    @Override
    public final void onItemSelected(int index) {
        picker.optionsChangeListener.onPicked(index, picker.wheel2.getCurrentItem(), picker.wheel3.getCurrentItem());
    }
}
