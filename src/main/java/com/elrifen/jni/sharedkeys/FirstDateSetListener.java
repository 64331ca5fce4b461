/*
 * Stores the picked date, combined by the fragment's combineDateTime, in fallbackDate; a null
 * result from that call is stored as it is and replaces any earlier date.
 */
package com.elrifen.jni.sharedkeys;

import com.elrifen.home.ui.sharedkey.SharedKeyScheduleFragment;
import com.elrifen.jni.picker.OnPickedListener;

public final class FirstDateSetListener implements OnPickedListener {

    public final SharedKeyScheduleFragment owner;

    public FirstDateSetListener(SharedKeyScheduleFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onPicked(int year, int month, int day) {
        owner.fallbackDate = SharedKeyScheduleFragment.combineDateTime(owner, year, month, day);
    }
}
