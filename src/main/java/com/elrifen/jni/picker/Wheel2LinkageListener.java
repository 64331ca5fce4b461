package com.elrifen.jni.picker;

import com.elrifen.jni.adapter.WheelAdapter;
import com.elrifen.jni.wheellistener.OnItemSelectedListener;

import java.util.List;

/**
 * In linkage mode, refills wheel 3 with the sublist of the wheel 1 and wheel 2 items and reports
 * the indexes to the change listener.
 */
public final class Wheel2LinkageListener implements OnItemSelectedListener {
    public final WheelOptions picker;

    public Wheel2LinkageListener(WheelOptions picker) {
        this.picker = picker;
    }

    @Override
    public final void onItemSelected(int index) {
        int option1 = picker.wheel1.getCurrentItem();
        if (picker.items3 != null) {
            // Both indexes are clamped to the last entry of their sublists.
            List level2 = (List) picker.items3.get(option1);
            index = Math.min(index, level2.size() - 1);
            List level3 = (List) level2.get(index);
            int option3 = Math.min(picker.wheel3.getCurrentItem(), level3.size() - 1);
            picker.wheel3.setAdapter(new WheelAdapter(level3));
            picker.wheel3.setCurrentItem(option3);
            if (picker.optionsChangeListener != null) {
                picker.optionsChangeListener.onPicked(option1, index, option3);
            }
        } else if (picker.optionsChangeListener != null) {
            picker.optionsChangeListener.onPicked(option1, index, 0);
        }
    }
}
