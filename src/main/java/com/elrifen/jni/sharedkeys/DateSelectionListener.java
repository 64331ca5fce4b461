/*
 * Writes picker choices back into the schedule fragment: a weekly start time into its hour and
 * minute fields and text view, and a start date into the period date label.
 */
package com.elrifen.jni.sharedkeys;

import com.elrifen.home.R;
import com.elrifen.home.ui.sharedkey.SharedKeyScheduleFragment;
import com.elrifen.jni.picker.OnPickedListener;
import com.elrifen.jni.util.AppUtils;

import java.util.Date;

/**
 * Listens to both the weekly start time picker (onSelected, passed as a method reference) and the
 * start date picker (onPicked).
 */
public final class DateSelectionListener implements OnPickedListener {

    public final SharedKeyScheduleFragment owner;

    public DateSelectionListener(SharedKeyScheduleFragment fragment) {
        this.owner = fragment;
    }

    /**
     * The second is dropped, and startHour and startMinute become the values the start time picker
     * preselects when it next opens.
     */
    public void onSelected(int hour, int minute, int second){
        owner.startHour = hour;
        owner.startMinute = minute;
        owner.weeklyStartTimeView.setText(AppUtils.getString(R.string.shared_key_schedule_time_tmpl,
                hour, owner.startMinute));
    }

    @Override
    public void onPicked(int year, int month, int day) {
        Date cached = SharedKeyScheduleFragment.combineDateTime(owner, year, month, day);
        // combineDateTime may yield null, in which case the label keeps its text.
        if (cached != null) {
            owner.periodDateLabel.setText(owner.pickerTitleFormat.format(cached));
        }
    }
}
