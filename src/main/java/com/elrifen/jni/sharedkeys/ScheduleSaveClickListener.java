/*
 * Ends the schedule screen and returns the schedule built by its fragment, but only when it
 * differs from the one the screen started with.
 */
package com.elrifen.jni.sharedkeys;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.model.Schedule;
import com.elrifen.home.ui.sharedkey.SharedKeyScheduleActivity;

public final class ScheduleSaveClickListener implements View.OnClickListener {

    public final SharedKeyScheduleActivity activity;

    public ScheduleSaveClickListener(SharedKeyScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        Schedule schedule = activity.scheduleFragment.buildSchedule();
        // Equality uses Schedule.equals; an unchanged schedule gives result 0, RESULT_CANCELED,
        // with no data, and a changed one gives -1, RESULT_OK, with OutputSchedule.
        if (activity.schedule.equals(schedule)) {
            activity.setResult(0);
        } else {
            intent.putExtra("OutputSchedule", schedule);
            activity.setResult(-1, intent);
        }
        activity.finish();
    }
}
