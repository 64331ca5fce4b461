package com.elrifen.jni.sharedkeys;

import android.view.View;

import com.elrifen.home.ui.sharedkey.SharedKeyScheduleFragment;
import com.elrifen.jni.picker.PickerOptions;

import java.util.ArrayList;

/**
 * Builds end time options that stay after the current start time and opens the weekly end picker
 * on the current end.
 */
public final class MinuteOptionsClickListener implements View.OnClickListener {

    public final SharedKeyScheduleFragment owner;

    public MinuteOptionsClickListener(SharedKeyScheduleFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        // end time options begin one minute after the current start time
        int minHour = (owner.startMinute == 59) ? (owner.startHour + 1) : owner.startHour;
        int maxHour = 23;
        owner.hourValues = new ArrayList<>();
        for (int hour = minHour; hour <= maxHour; hour++) {
            owner.hourValues.add(hour);
        }

        int minMinute;
        ArrayList<Integer> minutes;
        owner.minuteValues = new ArrayList<>();
        for (int hour = minHour; hour < 60; hour++) {
            minMinute = 0;
            // Only the first hour starts late; the others offer minutes 0 to 59.
            if (hour == minHour && owner.startMinute != 59) {
                minMinute = owner.startMinute + 1;
            }
            minutes = new ArrayList<>();
            for (int minute = minMinute; minute < 60; minute++) {
                minutes.add(minute);
            }
            owner.minuteValues.add(minutes);
        }

        owner.weeklyEndPicker.setLinkageOptions(owner.hourValues, owner.minuteValues);
        PickerOptions state = owner.weeklyEndPicker.config;
        // The hour list starts at minHour, so the hour index is offset by it, and the minute
        // index is offset by the first hour's late start minute.
        state.option1 = owner.endHour - minHour;
        state.option2 = (owner.endHour == minHour && owner.startMinute != 59)
                ? owner.endMinute - (owner.startMinute + 1) : owner.endMinute;
        owner.weeklyEndPicker.applyCurrentItems();
        owner.weeklyEndPicker.show();
    }
}
