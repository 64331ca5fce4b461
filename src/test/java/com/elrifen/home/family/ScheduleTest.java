package com.elrifen.home.family;

import android.app.Activity;
import android.content.Intent;

import com.elrifen.home.R;
import com.elrifen.home.model.Schedule;
import com.elrifen.home.ui.sharedkey.SharedKeyScheduleActivity;
import com.elrifen.home.ui.sharedkey.SharedKeyScheduleFragment;
import com.elrifen.stubs.PhoneLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7's schedule: a dated schedule whose end is turned on the wheel to before its start is refused. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    private final TimeZone phoneZone = TimeZone.getDefault();

    @After
    public void tearDown() { PhoneLauncher.closeAll(); }

    @After
    public void restorePhoneZone() { TimeZone.setDefault(phoneZone); }

    @Test
    public void periodEndBeforeStartIsRefusedAndALaterOneKept() throws Exception {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Activity screen = PhoneLauncher.start(new Intent(RuntimeEnvironment.getApplication(), SharedKeyScheduleActivity.class)
                .putExtra("InputSchedule", new Schedule(utc)));
        SharedKeyScheduleFragment f = ((SharedKeyScheduleActivity) screen).scheduleFragment;
        Family.click(screen.findViewById(R.id.lyt_shared_key_schedule_period_header));
        Family.click(screen.findViewById(R.id.txt_shared_key_schedule_period_end_time));

        // The default period is 09:00 to 15:00 today; the user turns the end's hour wheel to 08.
        f.periodEndPicker.wheelHolder.wheel2.setCurrentItem(8);
        Family.click(screen.findViewById(R.id.txt_pickerview_confirm));
        assertTrue(Family.shows(screen, "The end time must be after the start time"));
        assertTrue(f.periodEndPicker.rootView.getParent() != null);
        assertTrue(Family.text(screen, R.id.txt_shared_key_schedule_period_end_time).endsWith("15:00"));

        f.periodEndPicker.wheelHolder.wheel2.setCurrentItem(17);
        Family.click(screen.findViewById(R.id.txt_pickerview_confirm));
        Family.click(screen.findViewById(R.id.btn_shared_key_schedule_confirm));
        Schedule out = (Schedule) shadowOf(screen).getResultIntent().getSerializableExtra("OutputSchedule");
        assertEquals(3, out.getType());
        Calendar end = Calendar.getInstance(utc);
        end.setTimeInMillis(Long.parseLong(out.getEnd()) * 1000);
        assertEquals(17, end.get(Calendar.HOUR_OF_DAY));
    }

    /** The phone is in New York, the schedule in UTC: the end picker opens at the schedule's 15:00 and keeps it. */
    @Test
    public void periodEndPickerOpensAtTheSchedulesOwnHour() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        Activity screen = PhoneLauncher.start(new Intent(RuntimeEnvironment.getApplication(), SharedKeyScheduleActivity.class)
                .putExtra("InputSchedule", new Schedule(TimeZone.getTimeZone("UTC"))));
        SharedKeyScheduleFragment f = ((SharedKeyScheduleActivity) screen).scheduleFragment;
        Family.click(screen.findViewById(R.id.lyt_shared_key_schedule_period_header));
        Family.click(screen.findViewById(R.id.txt_shared_key_schedule_period_end_time));

        assertEquals(15, f.periodEndPicker.wheelHolder.wheel2.getCurrentItem());
        Family.click(screen.findViewById(R.id.txt_pickerview_confirm));
        assertTrue(Family.text(screen, R.id.txt_shared_key_schedule_period_end_time).endsWith("15:00"));
    }

    /** Weekly 09:30 to 09:45: the end picker's minutes start at 31, and it opens at 45. */
    @Test
    public void weeklyEndPickerOpensAtTheEndMinute() throws Exception {
        Schedule weekly = new Schedule(TimeZone.getTimeZone("UTC"));
        weekly.setType(2);
        weekly.setWeekdays(new boolean[]{false, true, true, true, true, true, false});
        weekly.setStart("09:30");
        weekly.setEnd("09:45");
        Activity screen = PhoneLauncher.start(new Intent(RuntimeEnvironment.getApplication(), SharedKeyScheduleActivity.class)
                .putExtra("InputSchedule", weekly));
        Family.click(screen.findViewById(R.id.txt_shared_key_schedule_weekly_end_time));

        Family.click(screen.findViewById(R.id.txt_pickerview_confirm));
        assertEquals("09:45", Family.text(screen, R.id.txt_shared_key_schedule_weekly_end_time));
    }
}
