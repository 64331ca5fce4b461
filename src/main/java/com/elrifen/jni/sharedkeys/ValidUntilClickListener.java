/*
 * Opens the period end picker with its wheels set to the current end date, hour and minute, and
 * shows the formatted end in the summary label.
 */
package com.elrifen.jni.sharedkeys;

import android.view.View;

import com.elrifen.home.ui.sharedkey.SharedKeyScheduleFragment;
import com.elrifen.jni.picker.PickerOptions;

import java.util.Calendar;

public final class ValidUntilClickListener implements View.OnClickListener {

    public final SharedKeyScheduleFragment owner;

    public ValidUntilClickListener(SharedKeyScheduleFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        String anchor = owner.pickerDateFormat.format(owner.periodEnd);
        // The end is looked up in the day labels without being compared to today; a date not found
        // selects index 0.
        int currentIndex = owner.dayLabels.indexOf(anchor);
        if (currentIndex == -1) currentIndex = 0;
        // Hour and minute come from the schedule's time zone and are used directly as wheel
        // indexes.
        Calendar calendar = Calendar.getInstance(owner.schedule.getTimeZone());
        calendar.setTime(owner.periodEnd);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        PickerOptions state = owner.periodEndPicker.config;
        state.option1 = currentIndex;
        state.option2 = hour;
        state.option3 = minute;
        owner.periodEndPicker.applyCurrentItems();
        owner.summaryLabel.setText(owner.pickerTitleFormat.format(owner.periodEnd));
        owner.periodEndPicker.show();
    }
}
