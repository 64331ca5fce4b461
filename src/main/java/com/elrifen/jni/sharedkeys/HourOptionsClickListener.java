/*
 * Builds the linked hour and minute options for the weekly start time picker so that every choice
 * lies before the current end time. It then preselects the current start and shows the picker.
 */
package com.elrifen.jni.sharedkeys;

import android.view.View;

import com.elrifen.home.ui.sharedkey.SharedKeyScheduleFragment;
import com.elrifen.jni.picker.PickerOptions;

import java.util.ArrayList;

public final class HourOptionsClickListener implements View.OnClickListener {

    public final SharedKeyScheduleFragment owner;

    public HourOptionsClickListener(SharedKeyScheduleFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        // start time options end one minute before the current end time
        int maxHour = (owner.endMinute == 0) ? (owner.endHour - 1) : owner.endHour;
        ArrayList<Integer> hours = new ArrayList<>();
        for (int hour = 0; hour <= maxHour; hour++) {
            hours.add(hour);
        }
        int maxMinute;
        ArrayList<ArrayList<Integer>> selectedMinutes = new ArrayList<>();
        // An end of 10:15 gives hours 0 to 10, with minutes 0 to 59 for each hour except 10, which
        // gets 0 to 14; an end of 10:00 stops at 9:59.
        for (int hour = 0; hour <= maxHour; hour++) {
            maxMinute = 59;
            if (hour == maxHour && owner.endMinute != 0) {
                maxMinute = owner.endMinute - 1;
            }
            ArrayList<Integer> minutes = new ArrayList<>();
            for (int minute = 0; minute <= maxMinute; minute++) {
                minutes.add(minute);
            }
            selectedMinutes.add(minutes);
        }

        owner.weeklyStartPicker.setLinkageOptions(hours, selectedMinutes);
        PickerOptions state = owner.weeklyStartPicker.config;
        // Both lists start at 0, so the start hour and minute serve directly as indexes.
        state.option1 = owner.startHour;
        state.option2 = owner.startMinute;
        owner.weeklyStartPicker.applyCurrentItems();
        owner.weeklyStartPicker.show();
    }
}
