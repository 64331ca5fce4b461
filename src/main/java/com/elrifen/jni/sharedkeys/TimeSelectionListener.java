/*
 * Turns the weekly end picker's selected indexes back into an hour and minute, stores them as the
 * fragment's end time and shows them.
 */
package com.elrifen.jni.sharedkeys;

import com.elrifen.home.R;
import com.elrifen.home.ui.sharedkey.SharedKeyScheduleFragment;
import com.elrifen.jni.picker.OnPickedListener;
import com.elrifen.jni.util.AppUtils;

public final class TimeSelectionListener implements OnPickedListener {

    public final SharedKeyScheduleFragment owner;

    public TimeSelectionListener(SharedKeyScheduleFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onPicked(int hourIndex, int minuteIndex, int secondIndex) {
        // option lists end at 23 and 59, so the index is offset from their first value
        owner.endHour = 24 - owner.hourValues.size() + hourIndex;
        owner.endMinute = 60 - owner.minuteValues.get(hourIndex).size() + minuteIndex;
        owner.weeklyEndTimeView.setText(AppUtils.getString(R.string.shared_key_schedule_time_tmpl,
                owner.endHour, owner.endMinute));
    }
}
