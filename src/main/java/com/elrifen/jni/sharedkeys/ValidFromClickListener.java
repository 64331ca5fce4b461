/*
 * Opens the period start picker with its wheels set to the current start (a day index, then hour
 * and minute), and shows the formatted start in the date label.
 */
package com.elrifen.jni.sharedkeys;

import android.view.View;

import com.elrifen.home.ui.sharedkey.SharedKeyScheduleFragment;
import com.elrifen.jni.picker.PickerOptions;

import java.util.Calendar;

public final class ValidFromClickListener implements View.OnClickListener {

    public final SharedKeyScheduleFragment owner;

    public ValidFromClickListener(SharedKeyScheduleFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        int currentIndex = 0;
        // A start not after today keeps index 0; otherwise the start, formatted like the day
        // labels, is looked up, and a date missing from the list falls back to 0.
        if (owner.periodStart.after(owner.today)) {
            String anchor = owner.pickerDateFormat.format(owner.periodStart);
            currentIndex = owner.dayLabels.indexOf(anchor);
            if (currentIndex == -1) currentIndex = 0;
        }
        // Hour and minute are read in the schedule's time zone, not the device's, and go in
        // unchanged as wheel indexes.
        Calendar calendar = Calendar.getInstance(owner.schedule.getTimeZone());
        calendar.setTime(owner.periodStart);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        PickerOptions state = owner.periodStartPicker.config;
        state.option1 = currentIndex;
        state.option2 = hour;
        state.option3 = minute;
        owner.periodStartPicker.applyCurrentItems();
        owner.periodDateLabel.setText(owner.pickerTitleFormat.format(owner.periodStart));
        owner.periodStartPicker.show();
    }
}
