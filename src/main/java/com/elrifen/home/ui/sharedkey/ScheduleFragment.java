/*
 * Lets the user edit a shared key's schedule in one of three exclusive modes: always, weekly days
 * with a daily time window, or a single period between two date-times. createContentView builds
 * the views from the Schedule passed in the arguments and picks the active mode from its type (1,
 * 2 or 3). setupPeriodSection adds the period controls. Header clicks switch modes and notify the
 * hosting context through IListener, and weekday changes arrive through onSelectionChanged. Edited
 * times stay in fields until getSchedule copies them into a new Schedule, so initView must store
 * the schedule before createContentView runs, and the context must implement IListener.
 */
package com.elrifen.home.ui.sharedkey;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.d.c;
import com.a.a.f.b;
import com.elrifen.home.R;
import com.elrifen.home.base.BaseFragment;
import com.elrifen.home.model.Schedule;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.home.util.SnackbarUtil;
import com.elrifen.home.widget.WeekdaysChoiceAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The three mode checkboxes use the activated state as their checked state, and getSchedule reads
 * that state back to decide which mode to write.
 */
public class ScheduleFragment extends BaseFragment implements WeekdaysChoiceAdapter.OnSelectionChangedListener {

    private View layout;

    /**
     * Input schedule from the arguments; its time zone drives every formatter here, and its id is
     * copied into getSchedule's result for weekly and period modes.
     */
    private Schedule schedule;

    /**
     * Moment the view was created, used as the first entry of the day list and as the date for the
     * default period.
     */
    private Date today;

    /**
     * Parallel lists of 365 entries built by buildDates: index 0 is today with the fixed today
     * label, and later indices are successive days labelled by pickerYmdFormat. A period picker's
     * day index selects from both.
     */
    private List<String> dayLabels;
    private List<Date> dates;

    ImageView foreverCheckbox;

    ImageView weeklyCheckbox;
    ConstraintLayout weeklyContent;
    WeekdaysChoiceAdapter weekdaysAdapter;
    /**
     * Weekly window start, kept strictly before the end by the option ranges the two click
     * handlers offer; createContentView resets it to 9:00 and overwrites it from the schedule's
     * stored string in weekly mode.
     */
    int startHour = 9;
    int startMinute = 0;
    TextView weeklyStartTime;
    b weeklyStartPicker;
    /**
     * Weekly window end, defaulting to 15:00.
     */
    int endHour = 15;
    int endMinute = 0;
    TextView weeklyEndTime;
    b weeklyEndPicker;

    ImageView periodCheckbox;
    private SimpleDateFormat ymdFormat;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat pickerYmdFormat;
    private SimpleDateFormat pickerTitleFormat;
    /**
     * Period bounds as instants; for a type 3 schedule they come from stored seconds times 1000,
     * and getSchedule writes them back divided by 1000.
     */
    private Date periodStart;
    private Date periodEnd;
    ConstraintLayout periodContent;
    private TextView periodStartTime;
    private TextView periodEndTime;

    /**
     * Hosting context, set in onAttachContext and called on each mode switch and each weekday
     * change.
     */
    IListener listener;
    private b startPicker;
    /**
     * Option lists last offered for the weekly end time; the end picker's selection callback uses
     * their sizes to turn indices back into values, so they must be the lists from the latest
     * click.
     */
    List<Integer> endHours;
    List<List<Integer>> endMinutes;
    private b endPicker;
    private TextView startPickerTitle;
    private TextView endPickerTitle;
    /**
     * Written by the period pickers' selection callbacks and read by their confirm handlers; the
     * start and end pickers share it.
     */
    private Date pickedDate;

    @Override
    public View createContentView(final LayoutInflater inflater, final ViewGroup container) {
        layout = inflater.inflate(R.layout.fragment_shared_key_schedule, container, false);

        today = new Date();
        // All four formatters use the schedule's time zone, so shown and parsed texts are
        // wall-clock times in that zone rather than the device's.
        pickerYmdFormat = new SimpleDateFormat(AppUtils.getString(R.string.shared_key_schedule_picker_ymd_format), AppUtils.getLocale());
        pickerYmdFormat.setTimeZone(schedule.getTimeZone());
        pickerTitleFormat = new SimpleDateFormat(AppUtils.getString(R.string.shared_key_schedule_picker_title_format), AppUtils.getLocale());
        pickerTitleFormat.setTimeZone(schedule.getTimeZone());
        ymdFormat = new SimpleDateFormat(AppUtils.getString(R.string.shared_key_schedule_ymd_format), AppUtils.getLocale());
        ymdFormat.setTimeZone(schedule.getTimeZone());
        timeFormat = new SimpleDateFormat(AppUtils.getString(R.string.shared_key_schedule_format), AppUtils.getLocale());
        timeFormat.setTimeZone(schedule.getTimeZone());

        ConstraintLayout foreverHeader = layout.findViewById(R.id.lyt_shared_key_schedule_forever_header);
        foreverHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Clicking the mode that is already selected does nothing, so the listener is only
                // told about real changes.
                if (foreverCheckbox.isActivated()) {
                    return;
                }
                foreverCheckbox.setActivated(true);
                weeklyCheckbox.setActivated(false);
                weeklyContent.setVisibility(View.GONE);
                // Leaving weekly mode reports active=false but still passes the current day
                // selection along.
                listener.onScheduleChanged(false, weekdaysAdapter.selected);
                periodCheckbox.setActivated(false);
                periodContent.setVisibility(View.GONE);
            }
        });
        // The click listener above uses checkboxes that are looked up only later; that works
        // because clicks arrive only after createContentView has finished, and periodCheckbox is
        // set in setupPeriodSection.
        foreverCheckbox = layout.findViewById(R.id.checkbox_shared_key_schedule_forever);
        foreverCheckbox.setActivated(schedule.getType() == 1);

        ConstraintLayout weeklyHeader = layout.findViewById(R.id.lyt_shared_key_schedule_weekly_header);
        weeklyHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (weeklyCheckbox.isActivated()) {
                    return;
                }
                foreverCheckbox.setActivated(false);
                weeklyCheckbox.setActivated(true);
                weeklyContent.setVisibility(View.VISIBLE);
                // Weekly is the only mode that reports active=true.
                listener.onScheduleChanged(true, weekdaysAdapter.selected);
                periodCheckbox.setActivated(false);
                periodContent.setVisibility(View.GONE);
            }
        });
        weeklyCheckbox = layout.findViewById(R.id.checkbox_shared_key_schedule_weekly);
        weeklyCheckbox.setActivated(schedule.getType() == 2);

        weeklyContent = layout.findViewById(R.id.lyt_shared_key_schedule_weekly_content);
        weeklyContent.setVisibility(weeklyCheckbox.isActivated() ? View.VISIBLE : View.GONE);
        // Defaults used when the schedule is not weekly or its data cannot be read: no day
        // selected, 9:00 to 15:00.
        boolean[] weekdays = {false, false, false, false, false, false, false};
        startHour = 9;
        startMinute = 0;
        endHour = 15;
        endMinute = 0;
        if (weeklyCheckbox.isActivated()) {
            // The nested tries separate failures: if the weekdays cannot be read, every default
            // stays; if a time string fails, the weekdays are kept, values parsed before the
            // failure stay, and the rest keep their defaults.
            try {
                weekdays = schedule.getWeekdays();
                try {
                    // A stored time splits on the colon, so "9:30" gives hour 9 and minute 30.
                    String[] startTime = schedule.getStart().split(":");
                    startHour = Integer.valueOf(startTime[0]);
                    startMinute = Integer.valueOf(startTime[1]);
                    String[] endTime = schedule.getEnd().split(":");
                    endHour = Integer.valueOf(endTime[0]);
                    endMinute = Integer.valueOf(endTime[1]);
                } catch (Exception e) {
                    // Use default time
                }
            } catch (Exception e) {
                // Use default days
            }
        }
        // weekdaysAdapter.selected is read again on every mode switch and in getSchedule, so it is
        // the single source for the chosen days.
        weekdaysAdapter = new WeekdaysChoiceAdapter(getActivity(), weekdays, this);
        RecyclerView weekdaysList = layout.findViewById(R.id.lyt_shared_key_schedule_weekdays);
        // One row laid out horizontally.
        weekdaysList.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        weekdaysList.setAdapter(weekdaysAdapter);

        weeklyStartTime = layout.findViewById(R.id.txt_shared_key_schedule_weekly_start_time);
        weeklyStartTime.setText(AppUtils.getString(R.string.shared_key_schedule_time_tmpl, startHour, startMinute));
        weeklyStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Update valid hours
                List<Integer> hours = new ArrayList<>();
                // Start hours are capped so that a start before the end always exists: an end of
                // 15:00 gives hours 0 to 14, and an end of 15:30 gives 0 to 15.
                int maxStartHour = endHour - (endMinute == 0 ? 1 : 0);
                for (int i = 0; i <= maxStartHour; i++) {
                    hours.add(i);
                }
                // Update valid minutes
                List<List<Integer>> minutes = new ArrayList<>();
                for (int i = 0; i <= maxStartHour; i++) {
                    List<Integer> subMinutes = new ArrayList<>();
                    int maxStartMinute = 59;
                    // In the last offered hour, when the end has minutes, start minutes stop one
                    // before them, so an end of 15:30 allows 15:00 to 15:29; every other hour
                    // offers all 60 minutes.
                    if (i == maxStartHour && endMinute != 0) {
                        maxStartMinute = endMinute - 1;
                    }
                    for (int j = 0; j <= maxStartMinute; j++) {
                        subMinutes.add(j);
                    }
                    minutes.add(subMinutes);
                }

                weeklyStartPicker.e(hours, minutes);
                // Both start lists begin at 0, so the current hour and minute serve unchanged as
                // indices.
                weeklyStartPicker.t(startHour, startMinute);
                weeklyStartPicker.show();
            }
        });
        weeklyEndTime = layout.findViewById(R.id.txt_shared_key_schedule_weekly_end_time);
        weeklyEndTime.setText(AppUtils.getString(R.string.shared_key_schedule_time_tmpl, endHour, endMinute));
        weeklyEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Update valid hours
                int minStartHour = startHour + (startMinute == 59 ? 1 : 0);
                // Kept in fields rather than locals because the end picker's selection callback
                // reads them after this handler returns.
                endHours = new ArrayList<>();
                for (int i = minStartHour; i < 24; i++) {
                    endHours.add(i);
                }
                // Update valid minutes
                endMinutes = new ArrayList<>();
                for (int i = minStartHour; i < 60; i++) {
                    List<Integer> subMinutes = new ArrayList<>();
                    int minStartMinute = 0;
                    if (i == minStartHour && startMinute != 59) {
                        minStartMinute = startMinute + 1;
                    }
                    for (int j = minStartMinute; j < 60; j++) {
                        subMinutes.add(j);
                    }
                    endMinutes.add(subMinutes);
                }

                weeklyEndPicker.e(endHours, endMinutes);
                // The hour list begins at minStartHour, so the hour index is the offset from it.
                // End 15 with a 9:00 start gives index 6. In the first hour the minute list
                // begins one minute after the start, so the minute index is offset the same way.
                weeklyEndPicker.t(endHour - minStartHour, (endHour == minStartHour && startMinute != 59)
                        ? endMinute - (startMinute + 1) : endMinute);
                weeklyEndPicker.show();
            }
        });
        // The pickers are built after the click handlers that use them; this is fine because those
        // handlers run only on later clicks.
        weeklyStartPicker = (new com.a.a.b.a(getActivity(), new c() {
            @Override
            public void b(int option1, int option2, int option3) {
                // The start option lists begin at 0, so the indices are the hour and minute
                // themselves.
                startHour = option1;
                startMinute = option2;
                weeklyStartTime.setText(AppUtils.getString(R.string.shared_key_schedule_time_tmpl, startHour, startMinute));
            }
        })).a(new com.a.a.d.a() {
            @Override
            public void a(View view) {
                TextView cancel = view.findViewById(R.id.txt_pickerview_cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        weeklyStartPicker.dismiss();
                    }
                });
                TextView confirm = view.findViewById(R.id.txt_pickerview_confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        weeklyStartPicker.iq();
                        weeklyStartPicker.dismiss();
                    }
                });
                // The title row is hidden for the weekly pickers, while the period pickers keep
                // theirs to show the chosen date-time.
                ConstraintLayout titleLayout = view.findViewById(R.id.lyt_pickerview_title);
                titleLayout.setVisibility(View.GONE);
            }
        }).ig()
                .k(":", null)
                .ii()
                .ij();
        weeklyEndPicker = (new com.a.a.b.a(getActivity(), new c() {
            @Override
            public void b(int option1, int option2, int option3) {
                // Option lists start at the earliest valid value, so shift indices back to times
                endHour = 24 - endHours.size() + option1;
                endMinute = 60 - endMinutes.get(option1).size() + option2;
                weeklyEndTime.setText(AppUtils.getString(R.string.shared_key_schedule_time_tmpl, endHour, endMinute));
            }
        })).a(new com.a.a.d.a() {
            @Override
            public void a(View view) {
                TextView cancel = view.findViewById(R.id.txt_pickerview_cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        weeklyEndPicker.dismiss();
                    }
                });
                TextView confirm = view.findViewById(R.id.txt_pickerview_confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        weeklyEndPicker.iq();
                        weeklyEndPicker.dismiss();
                    }
                });
                ConstraintLayout titleLayout = view.findViewById(R.id.lyt_pickerview_title);
                titleLayout.setVisibility(View.GONE);
            }
        }).ig()
                .k(":", null)
                .ii()
                .ij();

        setupPeriodSection();
        return layout;
    }

    /**
     * Starts with today itself, then adds one calendar day per step for 365 days in all; the Date
     * at index 0 keeps the current time of day, but parseDate uses only the date part of each
     * entry.
     */
    private void buildDates() {
        dates = new ArrayList<>();
        dates.add(today);
        dayLabels = new ArrayList<>();
        dayLabels.add(AppUtils.getString(R.string.shared_key_schedule_today));
        Calendar current = Calendar.getInstance();
        current.setTime(today);
        current.add(Calendar.DATE, 1);
        for (int i = 1; i < 365; i++) {
            dates.add(current.getTime());
            dayLabels.add(pickerYmdFormat.format(current.getTime()));
            current.add(Calendar.DATE, 1);
        }
    }

    private void setupPeriodSection() {
        ConstraintLayout periodHeader = layout.findViewById(R.id.lyt_shared_key_schedule_period_header);
        periodHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Same guard as the other headers: re-selecting period mode is a no-op.
                if (periodCheckbox.isActivated()) {
                    return;
                }
                foreverCheckbox.setActivated(false);
                weeklyCheckbox.setActivated(false);
                weeklyContent.setVisibility(View.GONE);
                // Period mode, like always, reports active=false to the listener.
                listener.onScheduleChanged(false, weekdaysAdapter.selected);
                periodCheckbox.setActivated(true);
                periodContent.setVisibility(View.VISIBLE);
            }
        });
        periodCheckbox = layout.findViewById(R.id.checkbox_shared_key_schedule_period);
        periodCheckbox.setActivated(schedule.getType() == 3);
        periodContent = layout.findViewById(R.id.lyt_shared_key_schedule_period_content);
        periodContent.setVisibility(periodCheckbox.isActivated() ? View.VISIBLE : View.GONE);

        try {
            // The default period is today from 9:00 to 15:00: today's date from ymdFormat is
            // filled into the template with the hour and minute and parsed back by timeFormat.
            periodStart = timeFormat.parse(AppUtils.getString(R.string.shared_key_schedule_tmpl, ymdFormat.format(today), 9, 0));
            periodEnd = timeFormat.parse(AppUtils.getString(R.string.shared_key_schedule_tmpl, ymdFormat.format(today), 15, 0));
            if (periodCheckbox.isActivated()) {
                // For a type 3 schedule the stored values are whole seconds, so "90" becomes 90000
                // milliseconds.
                periodStart = new Date(Long.valueOf(schedule.getStart()) * 1000);
                periodEnd = new Date(Long.valueOf(schedule.getEnd()) * 1000);
            }
        } catch (ParseException e) {
        }

        periodStartTime = layout.findViewById(R.id.txt_shared_key_schedule_period_start_time);
        periodStartTime.setText(timeFormat.format(periodStart));
        periodStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The first day label is the today text rather than a formatted date, so a start
                // on today or earlier lands on index 0; a later start is found by matching its
                // formatted date against the labels, and a date past the list also falls back to
                // 0.
                int day = 0;
                if (periodStart.after(today)) {
                    int index = dayLabels.indexOf(pickerYmdFormat.format(periodStart));
                    if (index != -1) {
                        day = index;
                    }
                }
                // Hour and minute are read in the schedule's time zone so they match the formatted
                // texts.
                Calendar startCalendar = Calendar.getInstance(schedule.getTimeZone());
                startCalendar.setTime(periodStart);
                startPicker.e(day, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE));
                startPickerTitle.setText(pickerTitleFormat.format(periodStart));
                startPicker.show();
            }
        });
        periodEndTime = layout.findViewById(R.id.txt_shared_key_schedule_period_end_time);
        periodEndTime.setText(timeFormat.format(periodEnd));
        periodEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Unlike the start handler there is no after(today) check; any unmatched date,
                // today's included, gives index 0.
                int day = dayLabels.indexOf(pickerYmdFormat.format(periodEnd));
                if (day == -1) {
                    day = 0;
                }
                Calendar endCalendar = Calendar.getInstance(schedule.getTimeZone());
                endCalendar.setTime(periodEnd);
                endPicker.e(day, endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE));
                endPickerTitle.setText(pickerTitleFormat.format(periodEnd));
                endPicker.show();
            }
        });


        // The day lists must exist before startPicker.b and endPicker.b receive them below.
        buildDates();
        List<Integer> hours = new ArrayList<>();
        for (int i = 0; i <= 23; i++) {
            hours.add(i);
        }
        List<Integer> minutes = new ArrayList<>();
        for (int i = 0; i <= 59; i++) {
            minutes.add(i);
        }
        startPicker = (new com.a.a.b.a(getActivity(), new c() {
            @Override
            public void b(int option1, int option2, int option3) {
                pickedDate = parseDate(option1, option2, option3);
            }
        })).a(new com.a.a.d.b() {
            @Override
            public void d(int option1, int option2, int option3) {
                // This callback only updates the title; periodStart changes only in the confirm
                // handler.
                Date newTime = parseDate(option1, option2, option3);
                if (newTime != null) {
                    startPickerTitle.setText(pickerTitleFormat.format(newTime));
                }
            }
        }).a(new com.a.a.d.a() {
            @Override
            public void a(final View v) {
                startPickerTitle = v.findViewById(R.id.txt_pickerview_title);
                TextView cancel = v.findViewById(R.id.txt_pickerview_cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        startPicker.dismiss();
                    }
                });
                TextView confirm = v.findViewById(R.id.txt_pickerview_confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        startPicker.iq();
                        // The start must be strictly before the end; on either error a snackbar
                        // appears and the picker stays open because dismiss is skipped. With an
                        // end of 15:00, picking 15:00 gives the equal error and 15:01 gives the
                        // start error.
                        if (pickedDate.after(periodEnd)) {
                            SnackbarUtil.show(startPickerTitle, R.string.shared_key_schedule_start_error);
                            return;
                        }
                        if (pickedDate.equals(periodEnd)) {
                            SnackbarUtil.show(startPickerTitle, R.string.shared_key_schedule_equal_error);
                            return;
                        }
                        periodStart = pickedDate;
                        periodStartTime.setText(timeFormat.format(periodStart));
                        startPicker.dismiss();
                    }
                });
            }
        }).ig()
                .k("", ":")
                .ii()
                .ih()
                .ij();
        // Both period pickers get the same 365 days, 24 hours and 60 minutes.
        startPicker.b(dayLabels, hours, minutes);

        endPicker = (new com.a.a.b.a(getActivity(), new c() {
            @Override
            public void b(int option1, int option2, int option3) {
                pickedDate = parseDate(option1, option2, option3);
            }
        })).a(new com.a.a.d.b() {
            @Override
            public void d(int option1, int option2, int option3) {
                Date newTime = parseDate(option1, option2, option3);
                if (newTime != null) {
                    endPickerTitle.setText(pickerTitleFormat.format(newTime));
                }
            }
        }).a(new com.a.a.d.a() {
            @Override
            public void a(final View v) {
                endPickerTitle = v.findViewById(R.id.txt_pickerview_title);
                TextView cancel = v.findViewById(R.id.txt_pickerview_cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        endPicker.dismiss();
                    }
                });
                TextView confirm = v.findViewById(R.id.txt_pickerview_confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        endPicker.iq();
                        // Mirror rule: the end must be strictly after periodStart, with the same
                        // snackbar and stay-open behaviour.
                        if (pickedDate.before(periodStart)) {
                            SnackbarUtil.show(endPickerTitle, R.string.shared_key_schedule_end_error);
                            return;
                        }
                        if (pickedDate.equals(periodStart)) {
                            SnackbarUtil.show(endPickerTitle, R.string.shared_key_schedule_equal_error);
                            return;
                        }
                        periodEnd = pickedDate;
                        periodEndTime.setText(timeFormat.format(periodEnd));
                        endPicker.dismiss();
                    }
                });
            }
        }).ig()
                .k("", ":")
                .ii()
                .ih()
                .ij();
        endPicker.b(dayLabels, hours, minutes);
    }

    /**
     * Rebuilds a Date from a picker selection by taking the date part of dates at dayIndex through
     * ymdFormat, filling it with the hour and minute into the template, and parsing that with
     * timeFormat in the schedule's zone; a ParseException yields null.
     */
    private Date parseDate(int dayIndex, int hour, int minute) {
        try {
            String dateString = AppUtils.format(
                    R.string.shared_key_schedule_tmpl,
                    ymdFormat.format(dates.get(dayIndex)),
                    hour,
                    minute);
            return timeFormat.parse(dateString);
        } catch (ParseException e) {
            // An unparseable date yields null
        }
        return null;
    }

    @Override
    public void onSelectionChanged(final boolean[] selected) {
        listener.onScheduleChanged(true, selected);
    }

    @Override
    public void initView() {
        // The schedule comes from the "Schedule" argument; a missing bundle or value fails at once
        // with IllegalArgumentException.
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalArgumentException("Missing input argument!");
        }
        schedule = (Schedule)args.getSerializable("Schedule");

        if (schedule == null) {
            throw new IllegalArgumentException("Missing input Schedule!");
        }
    }

    @Override
    public void onAttachContext(final Context context) {
        // Rejecting a host that does not implement IListener here keeps the cast below from
        // failing.
        if (!(context instanceof IListener)) {
            throw new ClassCastException(context.toString()
                    + " must implement ScheduleFragment.IListener");
        }
        listener = (IListener)context;
    }

    /**
     * active is true only for weekly mode; weekdays is the adapter's selection array, which starts
     * from the seven entries built in createContentView.
     */
    public interface IListener {
        void onScheduleChanged(boolean active, boolean[] weekdays);
    }


    /**
     * Builds a new Schedule in the same time zone from the current state and leaves the input
     * unchanged. Weekly mode writes type 2, the selected days and both times through the time
     * template. Period mode writes type 3 and the bounds as whole seconds, dropping milliseconds,
     * so 90500 ms becomes "90". In always mode this method sets nothing beyond the time zone, and
     * it needs createContentView to have run first.
     */
    public Schedule getSchedule() {
        Schedule cloned = new Schedule(schedule.getTimeZone());
        if (weeklyCheckbox.isActivated()) {
            cloned.setId(schedule.getId());
            cloned.setType(2);
            cloned.setWeekdays(weekdaysAdapter.selected);
            cloned.setStart(AppUtils.getString(R.string.shared_key_schedule_time_tmpl, startHour, startMinute));
            cloned.setEnd(AppUtils.getString(R.string.shared_key_schedule_time_tmpl, endHour, endMinute));
        } else if (periodCheckbox.isActivated()) {
            cloned.setId(schedule.getId());
            cloned.setType(3);
            cloned.setStart(String.valueOf(periodStart.getTime() / 1000));
            cloned.setEnd(String.valueOf(periodEnd.getTime() / 1000));
        }
        return cloned;
    }
}
