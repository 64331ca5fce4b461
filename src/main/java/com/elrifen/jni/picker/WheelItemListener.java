/*
 * Listens to wheel1 in linkage mode: it swaps wheel2's list to the sub-list of the chosen item,
 * keeps wheel2's index within range and passes the change on.
 */
package com.elrifen.jni.picker;

import com.elrifen.jni.adapter.WheelAdapter;
import com.elrifen.jni.wheellistener.OnItemSelectedListener;

import java.util.List;

public final class WheelItemListener implements OnItemSelectedListener {
    @Override
    public final void onItemSelected(int index) {
        if (picker.items2 == null) {
            if (null != picker.optionsChangeListener) {
                picker.optionsChangeListener.onPicked(picker.wheel1.getCurrentItem(), 0, 0);
            }
        } else {
            int option2 = picker.wheel2.getCurrentItem();
            // Clamps to the last index of the new sub-list, e.g. wheel2 at 5 with a 3-item
            // sub-list becomes 2; an index already in range is kept.
            if (option2 >= ((List) picker.items2.get(index)).size() - 1) {
                option2 = ((List) picker.items2.get(index)).size() - 1;
            }
            picker.wheel2.setAdapter(new WheelAdapter(
                    (List) picker.items2
                            .get(index)));
            picker.wheel2.setCurrentItem(option2);
            // With a third level, wheel2's listener refreshes wheel3 and reports; otherwise the
            // pair is reported here with 0 as the third index.
            if (picker.items3 != null) {
                picker.wheel2Listener.onItemSelected(option2);
            } else if (picker.optionsChangeListener != null) {
                picker.optionsChangeListener.onPicked(
                        index,
                        option2,
                        0);
            }
        }
    }

    public final WheelOptions picker;

    public WheelItemListener(WheelOptions picker) {
        this.picker = picker;
    }
}
