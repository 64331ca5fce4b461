/*
 * Edits a shared key's access schedule as one of three choices: forever (type 1), weekly (type 2,
 * with weekdays plus a daily start and end time) or period (type 3, with a start and an end
 * moment). The host must implement ScheduleListener, and the arguments must carry a Schedule.
 * createView fills every widget from that schedule, using 9:00 and 15:00 today as defaults, and
 * builds four pickers. The click and picker listeners are constructed with the fragment itself;
 * its state lives in public fields, and the static helpers take the fragment as a parameter.
 * buildSchedule turns the active choice back into a new Schedule, and all formatting and parsing
 * use the schedule's time zone.
 */
package com.elrifen.home.ui.sharedkey;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrifen.home.R;
import com.elrifen.home.model.Schedule;
import com.elrifen.jni.async.SafeFragment;
import com.elrifen.jni.dialog.WeekdayAdapter;
import com.elrifen.jni.picker.PickerOptions;
import com.elrifen.jni.picker.AutoUnlockManager;
import com.elrifen.jni.sharedkeys.ActivateFirstClickListener;
import com.elrifen.jni.sharedkeys.ActivateSecondClickListener;
import com.elrifen.jni.sharedkeys.ActivateThirdClickListener;
import com.elrifen.jni.sharedkeys.DateSelectionListener;
import com.elrifen.jni.sharedkeys.EndDateSetListener;
import com.elrifen.jni.sharedkeys.FirstDateSetListener;
import com.elrifen.jni.sharedkeys.HourOptionsClickListener;
import com.elrifen.jni.sharedkeys.MinuteOptionsClickListener;
import com.elrifen.jni.sharedkeys.SecondDateSetListener;
import com.elrifen.jni.sharedkeys.TimeSelectionListener;
import com.elrifen.jni.sharedkeys.ValidFromClickListener;
import com.elrifen.jni.sharedkeys.ValidUntilClickListener;
import com.elrifen.jni.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SharedKeyScheduleFragment extends SafeFragment
        implements WeekdayAdapter.Listener {

    public interface ScheduleListener {

        void onWeekdaysChanged(boolean[] selected, boolean enabled);
    }

    /**
     * Set in onAttachContext from the host; updateCheckboxes reports weekday changes through it.
     */
    public ScheduleListener listener;

    /**
     * The schedule from the fragment arguments. Its time zone, type, start, end and weekdays seed
     * the view, and buildSchedule copies its time zone and id.
     */
    public Schedule schedule;
    /**
     * Captured on each createView; the day list and the default period bounds are based on it.
     */
    public Date today;

    public View rootView;
    public ImageView foreverCheckbox;
    public ImageView weeklyCheckbox;
    public ConstraintLayout weeklyContentLayout;
    public WeekdayAdapter weekdayAdapter;
    /**
     * Weekly start and end as hour and minute, defaulting to 9:00 and 15:00. createView resets
     * them, and buildSchedule formats them with the time template.
     */
    public int startHour = 9, startMinute = 0, endHour = 15, endMinute = 0;
    public TextView weeklyStartTimeView;
    public AutoUnlockManager weeklyStartPicker;
    public TextView weeklyEndTimeView;
    public AutoUnlockManager weeklyEndPicker;
    public ImageView periodCheckbox;
    public ConstraintLayout periodContentLayout;
    public TextView periodDateLabel;
    public TextView periodStartTimeView;
    public TextView periodEndTimeView;
    public TextView summaryLabel;
    public AutoUnlockManager periodStartPicker;
    public AutoUnlockManager periodEndPicker;
    public SimpleDateFormat pickerDateFormat;
    public SimpleDateFormat pickerTitleFormat;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    public Date fallbackDate;
    /**
     * Period bounds as Dates. buildSchedule converts them to whole seconds, which drops any
     * milliseconds.
     */
    public Date periodStart;
    public Date periodEnd;
    public List<Integer> hourValues;
    public List<List<Integer>> minuteValues;

    /**
     * These are parallel lists: dayLabels[i] is the picker text for dayDates[i], and index 0 is
     * today.
     */
    public ArrayList dayLabels;
    public ArrayList dayDates;

    /**
     * Rejects any host that does not implement ScheduleListener by throwing ClassCastException, so
     * later listener calls need no check.
     */
    @Override
    public final void onAttachContext(Context context) {

        if (!(context instanceof ScheduleListener)) {
            throw new ClassCastException(context.toString()
                    + " must implement SharedKeyScheduleFragment.ScheduleListener");
        }
        this.listener = (ScheduleListener) context;
    }

    /**
     * Fails fast with IllegalArgumentException when the arguments or the "Schedule" entry are
     * missing. createView dereferences this.schedule throughout, so it relies on this having run
     * first.
     */
    @Override
    public final void onCreateSafe() {

        Bundle args = getArguments();
        if (args == null) throw new IllegalArgumentException("Missing input argument!");
        this.schedule = (Schedule) args.getSerializable("Schedule");
        if (this.schedule == null) throw new IllegalArgumentException("Missing input Schedule!");
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {

        rootView = inflater.inflate(R.layout.fragment_shared_key_schedule, container, false);
        today = new Date();
        // All four formats use the schedule's time zone, so times are shown and parsed as
        // wall-clock times in that zone rather than the device's. timeFormat must be able to parse
        // the text made by filling shared_key_schedule_tmpl with a dateFormat date, an hour and a
        // minute.
        this.pickerDateFormat = new SimpleDateFormat(
                AppUtils.getString(R.string.shared_key_schedule_picker_ymd_format),
                AppUtils.getLocale());
        this.pickerDateFormat.setTimeZone(this.schedule.getTimeZone());
        this.pickerTitleFormat = new SimpleDateFormat(
                AppUtils.getString(R.string.shared_key_schedule_picker_title_format),
                AppUtils.getLocale());
        this.pickerTitleFormat.setTimeZone(this.schedule.getTimeZone());
        this.dateFormat = new SimpleDateFormat(
                AppUtils.getString(R.string.shared_key_schedule_ymd_format),
                AppUtils.getLocale());
        this.dateFormat.setTimeZone(this.schedule.getTimeZone());
        this.timeFormat = new SimpleDateFormat(
                AppUtils.getString(R.string.shared_key_schedule_format), AppUtils.getLocale());
        this.timeFormat.setTimeZone(this.schedule.getTimeZone());

        rootView.findViewById(R.id.lyt_shared_key_schedule_forever_header).setOnClickListener(
                new ActivateFirstClickListener(this));
        this.foreverCheckbox =
                rootView.findViewById(R.id.checkbox_shared_key_schedule_forever);
        // Each checkbox is activated only when the stored type matches its code, so an unknown
        // type leaves all three off.
        this.foreverCheckbox.setActivated(schedule.getType() == 1);

        rootView.findViewById(R.id.lyt_shared_key_schedule_weekly_header).setOnClickListener(
                new ActivateSecondClickListener(this));
        this.weeklyCheckbox =
                rootView.findViewById(R.id.checkbox_shared_key_schedule_weekly);
        this.weeklyCheckbox.setActivated(schedule.getType() == 2);
        this.weeklyContentLayout =
                rootView.findViewById(R.id.lyt_shared_key_schedule_weekly_content);
        this.weeklyContentLayout.setVisibility(
                this.weeklyCheckbox.isActivated()? View.VISIBLE : View.GONE);

        // These defaults apply when the weekly choice is off or its stored values fail to parse:
        // no weekday selected, and 9:00 to 15:00.
        boolean weekdays[] = new boolean[7];
        startHour = 9;
        startMinute = 0;
        endHour = 15;
        endMinute = 0;
        if (weeklyCheckbox.isActivated()) {
            try {
                // Stored times are colon-separated hour and minute strings, so "08:30" gives 8 and
                // 30. The fields are assigned one at a time. If the start parses but the end does
                // not, the stored weekdays and start are kept while the end stays at 15:00.
                weekdays = schedule.getWeekdays();
                String parts[] = schedule.getStart().split(":");
                startHour = Integer.valueOf(parts[0]);
                startMinute = Integer.valueOf(parts[1]);
                parts = schedule.getEnd().split(":");
                endHour = Integer.valueOf(parts[0]);
                endMinute = Integer.valueOf(parts[1]);
            } catch (Exception e) {
                // Keep the default times
            }
        }

        // The adapter is built from the stored or default weekday array and reports back through
        // this fragment as WeekdayAdapter.Listener. buildSchedule and updateCheckboxes read its
        // selected array.
        weekdayAdapter = new WeekdayAdapter(getActivity(), weekdays, this);
        RecyclerView recyclerView =
                rootView.findViewById(R.id.lyt_shared_key_schedule_weekdays);
        // A single span with vertical orientation lays the weekdays out as one column.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(
                1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(weekdayAdapter);

        this.weeklyStartTimeView =
                rootView.findViewById(R.id.txt_shared_key_schedule_weekly_start_time);
        // Both weekly time texts use the same template that buildSchedule saves with, so the shown
        // text matches the saved value.
        this.weeklyStartTimeView.setText(
                AppUtils.getString(
                        R.string.shared_key_schedule_time_tmpl, this.startHour, this.startMinute));
        this.weeklyStartTimeView.setOnClickListener(
                new HourOptionsClickListener(this));
        this.weeklyEndTimeView =
                rootView.findViewById(R.id.txt_shared_key_schedule_weekly_end_time);
        this.weeklyEndTimeView.setText(
                AppUtils.getString(
                        R.string.shared_key_schedule_time_tmpl, this.endHour, this.endMinute));
        this.weeklyEndTimeView.setOnClickListener(
                new MinuteOptionsClickListener(this));

        // The two weekly pickers share their layout and display settings and differ only in their
        // select listener and custom layout listener.
        PickerOptions weeklyStartOptions = new PickerOptions();
        weeklyStartOptions.context = getActivity();
        weeklyStartOptions.selectListener = new DateSelectionListener(this)::onSelected;
        weeklyStartOptions.layoutRes = R.layout.pickerview_schedule_period;
        weeklyStartOptions.customListener = new FirstOptionPickerLayout(this);
        weeklyStartOptions.itemVisibleCount = 20;
        weeklyStartOptions.label1 = ":";
        weeklyStartOptions.label2 = null;
        weeklyStartOptions.label3 = null;
        weeklyStartOptions.outSideCancelable = true;
        weeklyStartPicker = new AutoUnlockManager<>(weeklyStartOptions);

        PickerOptions weeklyEndOptions = new PickerOptions();
        weeklyEndOptions.context = getActivity();
        weeklyEndOptions.selectListener = new TimeSelectionListener(this);
        weeklyEndOptions.layoutRes = R.layout.pickerview_schedule_period;
        weeklyEndOptions.customListener = new SecondOptionPickerLayout(this);
        weeklyEndOptions.itemVisibleCount = 20;
        weeklyEndOptions.label1 = ":";
        weeklyEndOptions.label2 = null;
        weeklyEndOptions.label3 = null;
        weeklyEndOptions.outSideCancelable = true;
        weeklyEndPicker = new AutoUnlockManager<>(weeklyEndOptions);

        rootView.findViewById(R.id.lyt_shared_key_schedule_period_header)
                .setOnClickListener(new ActivateThirdClickListener(this));
        this.periodCheckbox =
                rootView.findViewById(R.id.checkbox_shared_key_schedule_period);
        this.periodCheckbox.setActivated(schedule.getType() == 3);
        this.periodContentLayout =
                rootView.findViewById(R.id.lyt_shared_key_schedule_period_content);
        this.periodContentLayout.setVisibility(
                this.periodCheckbox.isActivated()? View.VISIBLE : View.GONE);
        // The period defaults are today at 9:00 and 15:00. They are built by formatting today's
        // date into the template and parsing it back, which yields those times in the schedule's
        // zone. When the period choice is active, the stored bounds replace them; for example, a
        // stored start of "1700000000" becomes a Date of 1700000000000 ms.
        try {
            this.periodStart = this.timeFormat.parse(AppUtils.getString(
                    R.string.shared_key_schedule_tmpl,
                    this.dateFormat.format(today),
                    9,
                    0));
            this.periodEnd = this.timeFormat.parse(AppUtils.getString(
                    R.string.shared_key_schedule_tmpl,
                    this.dateFormat.format(today),
                    15,
                    0));
            if (this.periodCheckbox.isActivated()) {
                // Period bounds are stored as seconds since the epoch
                this.periodStart = new Date(Long.valueOf(schedule.getStart()) * 1000);
                this.periodEnd = new Date(Long.valueOf(schedule.getEnd()) * 1000);
            }
        } catch (ParseException e) {
            // Do nothing
        }
        this.periodStartTimeView =
                rootView.findViewById(R.id.txt_shared_key_schedule_period_start_time);
        this.periodStartTimeView.setText(this.timeFormat.format(this.periodStart));
        this.periodStartTimeView.setOnClickListener(
                new ValidFromClickListener(this));
        this.periodEndTimeView =
                rootView.findViewById(R.id.txt_shared_key_schedule_period_end_time);
        this.periodEndTimeView.setText(this.timeFormat.format(this.periodEnd));
        this.periodEndTimeView.setOnClickListener(
                new ValidUntilClickListener(this));

        // Day choices: today followed by the next 364 days
        this.dayDates = new ArrayList();
        this.dayDates.add(today);
        this.dayLabels = new ArrayList();
        this.dayLabels.add(
                AppUtils.getString(R.string.shared_key_schedule_today));
        // The calendar steps forward one day per iteration starting from tomorrow. It uses the
        // device's default zone, while the labels are formatted in the schedule's zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        calendar.add(Calendar.DATE, 1);
        // The loop starts at 1 because index 0 was added above, so it adds 364 entries, for 365 in
        // each list.
        for (int i = 1; i < 365; i++) {
            this.dayDates.add(calendar.getTime());
            this.dayLabels.add(
                    this.pickerDateFormat.format(calendar.getTime()));
            calendar.add(Calendar.DATE, 1);
        }
        // The hour column holds the 24 values 0 to 23 and the minute column the 60 values 0 to 59,
        // so the value at index n is n.
        ArrayList<Integer> hourValues = new ArrayList<>();
        for (int i = 0; i <= 23; i++) hourValues.add(i);
        ArrayList<Integer> minuteValues = new ArrayList<>();
        for (int i = 0; i <= 59; i++) minuteValues.add(i);

        // The period pickers have three cyclic columns: day, hour and minute. The start and end
        // pickers are configured the same way apart from their listeners and custom layout.
        PickerOptions periodStartOptions = new PickerOptions();
        periodStartOptions.context = getActivity();
        periodStartOptions.selectListener = new FirstDateSetListener(this);
        periodStartOptions.selectChangeListener = new DateSelectionListener(this);
        periodStartOptions.layoutRes = R.layout.pickerview_schedule_period;
        periodStartOptions.customListener = new StartTimePickerLayout(this);
        periodStartOptions.itemVisibleCount = 20;
        periodStartOptions.label1 = "";
        periodStartOptions.label2 = ":";
        periodStartOptions.label3 = null;
        periodStartOptions.outSideCancelable = true;
        periodStartOptions.cyclic1 = true;
        periodStartOptions.cyclic2 = true;
        periodStartOptions.cyclic3 = true;
        periodStartPicker = new AutoUnlockManager<>(periodStartOptions);
        // The day column is dayLabels, which is index-aligned with dayDates, the list that
        // combineDateTime reads by index.
        periodStartPicker.setOptions(dayLabels, hourValues, minuteValues);

        PickerOptions periodEndOptions = new PickerOptions();
        periodEndOptions.context = getActivity();
        periodEndOptions.selectListener = new SecondDateSetListener(this);
        periodEndOptions.selectChangeListener = new EndDateSetListener(this);
        periodEndOptions.layoutRes = R.layout.pickerview_schedule_period;
        periodEndOptions.customListener = new EndTimePickerLayout(this);
        periodEndOptions.itemVisibleCount = 20;
        periodEndOptions.label1 = "";
        periodEndOptions.label2 = ":";
        periodEndOptions.label3 = null;
        periodEndOptions.outSideCancelable = true;
        periodEndOptions.cyclic1 = true;
        periodEndOptions.cyclic2 = true;
        periodEndOptions.cyclic3 = true;
        periodEndPicker = new AutoUnlockManager<>(periodEndOptions);
        periodEndPicker.setOptions(dayLabels, hourValues, minuteValues);

        return rootView;
    }

    /**
     * Builds a new Schedule in the input's time zone from the active choice, checking weekly
     * before period. Weekly gives type 2, the adapter's selected weekdays, and start and end from
     * the time template. Period gives type 3 with start and end as epoch seconds, so 1700000000999
     * ms is saved as "1700000000". If neither is active, only the time zone is set, and no id or
     * type is copied.
     */
    public final Schedule buildSchedule() {

        Schedule schedule = new Schedule(this.schedule.getTimeZone());

        if (weeklyCheckbox.isActivated()) {
            schedule.setId(this.schedule.getId());
            schedule.setType(2);
            schedule.setWeekdays(weekdayAdapter.selected);
            schedule.setStart(
                    AppUtils.getString(
                            R.string.shared_key_schedule_time_tmpl, startHour, startMinute));
            schedule.setEnd(
                    AppUtils.getString(
                            R.string.shared_key_schedule_time_tmpl, endHour, endMinute));
        } else if (periodCheckbox.isActivated()) {
            schedule.setId(this.schedule.getId());
            schedule.setType(3);
            schedule.setStart(String.valueOf(periodStart.getTime() / 1000));
            schedule.setEnd(String.valueOf(periodEnd.getTime() / 1000));
        }

        return schedule;
    }

    /**
     * Turns a day index plus an hour and minute into a Date. It formats dayDates[index] with
     * dateFormat, fills the template, and parses the result with timeFormat; for example, index 0
     * with 9 and 0 yields today at 9:00 in the schedule's zone. It returns null on ParseException,
     * and an index outside 0 to 364 throws IndexOutOfBoundsException.
     */
    public static Date combineDateTime(SharedKeyScheduleFragment fragment, int index, int hour, int minute) {

        Date date = null;
        try {
            date = fragment.timeFormat.parse(
                    AppUtils.getString(
                            R.string.shared_key_schedule_tmpl,
                            fragment.dateFormat.format(fragment.dayDates.get(index)),
                            hour,
                            minute));
        } catch (ParseException e) {
            date = null;
        }

        return date;
    }

    /**
     * Sets the three choice checkboxes and shows each content section only when its own flag is
     * set. The flags are applied as given, so keeping the choices exclusive is up to the caller.
     * The listener is told the current weekday selection and whether weekly is now enabled.
     */
    public static void updateCheckboxes(SharedKeyScheduleFragment fragment, boolean forever, boolean weekly, boolean period) {

        fragment.foreverCheckbox.setActivated(forever);
        fragment.weeklyCheckbox.setActivated(weekly);
        fragment.weeklyContentLayout.setVisibility(weekly? View.VISIBLE : View.GONE);
        fragment.listener.onWeekdaysChanged(fragment.weekdayAdapter.selected, weekly);
        fragment.periodCheckbox.setActivated(period);
        fragment.periodContentLayout.setVisibility(period? View.VISIBLE : View.GONE);
    }

}
