package com.elrifen.jni.sharedkeys;

import com.elrifen.home.R;
import com.elrifen.home.ui.sharedkey.SharedKeyScheduleFragment;
import com.elrifen.jni.pickerlistener.OptionPickListener;
import com.elrifen.jni.pickerlistener.OptionSelectListener;
import com.elrifen.jni.util.AppUtils;

import java.util.Date;

/**
 * Listens to both the weekly start time picker and the start date picker.
 */
public final class DateSelectionListener implements OptionPickListener, OptionSelectListener {

    public final SharedKeyScheduleFragment owner;

    public DateSelectionListener(SharedKeyScheduleFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onSelected(int hour, int minute, int second){
        // Stores the chosen start time; the third value is ignored.
        owner.startHour = hour;
        owner.startMinute = minute;
        owner.weeklyStartTimeView.setText(AppUtils.formatString(R.string.shared_key_schedule_time_tmpl,
                hour, owner.startMinute));
    }

    @Override
    public void onPicked(int year, int month, int day) {
        Date cached = SharedKeyScheduleFragment.combineDateTime(owner, year, month, day);
        // A null combined date leaves the label unchanged.
        if (cached != null) {
            owner.periodDateLabel.setText(owner.pickerTitleFormat.format(cached));
        }
    }
}
