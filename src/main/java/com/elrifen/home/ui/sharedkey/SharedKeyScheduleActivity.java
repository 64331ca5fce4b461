/*
 * Edits a Schedule that must arrive as the InputSchedule extra. The schedule is handed to
 * SharedKeyScheduleFragment as an argument. The fragment reports weekday changes back through
 * onWeekdaysChanged, which enables or disables the confirm button. ScheduleSaveClickListener,
 * given this activity, handles confirm and can reach the schedule, the fragment and the button
 * through public fields.
 */
package com.elrifen.home.ui.sharedkey;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.model.Schedule;
import com.elrifen.home.model.Weekday;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.sharedkeys.ScheduleSaveClickListener;

public class SharedKeyScheduleActivity extends BaseActivity implements SharedKeyScheduleFragment.ScheduleListener {
    public Schedule schedule;
    public SharedKeyScheduleFragment scheduleFragment;
    public Button confirmButton;

    @Override
    public final void initViews() {
        schedule = (Schedule) getIntent().getSerializableExtra("InputSchedule");
        // The schedule is required because it seeds the fragment; without it, initViews throws
        // before any layout is set.
        if (schedule == null) {
            throw new IllegalArgumentException("Missing input Schedule!");
        }

        setContentView(R.layout.activity_shared_key_schedule);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.shared_key_schedule);

        // Schedule Fragment
        Bundle bundle = new Bundle();
        bundle.putSerializable("Schedule", schedule);
        scheduleFragment = new SharedKeyScheduleFragment();
        scheduleFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.view_shared_key_schedule
                        , scheduleFragment)
                .commit();

        confirmButton = findViewById(R.id.btn_shared_key_schedule_confirm);
        confirmButton.setOnClickListener(new ScheduleSaveClickListener(this));
    }

    /**
     * For example, weekOn true with no day set disables confirm, and picking any one day enables
     * it again.
     */
    @Override
    public final void onWeekdaysChanged(boolean[] weekdays, boolean weekOn) {
        if (weekOn) {
            // With weekly repeat on, confirm is enabled once a day is chosen. With weekly repeat
            // off, confirm is always enabled.
            confirmButton.setEnabled(Weekday.isAnyDaySet(weekdays));
        } else {
            confirmButton.setEnabled(true);
        }
    }
}
