package com.elrifen.home.model;

import com.elrifen.home.R;
import com.elrifen.jni.util.AppUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

/**
 * When a key or shared key may be used. Type 1 is always; type 2 is weekly, on the flagged
 * weekdays (index 0 is Sunday) between start and end given as "HH:mm"; type 3 is a period whose
 * start and end are epoch seconds. Times are shown in the lock's time zone.
 */
public class Schedule implements Serializable {
    private static final long serialVersionUID = 3329610317265842187L;

    private final TimeZone timeZone;
    private int id;
    private int type;
    private boolean[] weekdays;
    private String start;
    private String end;

    /**
     * An unset schedule: ID -1, always valid, no weekdays and empty times.
     */
    public Schedule(TimeZone timeZone) {
        this.timeZone = timeZone;
        this.id = -1;
        this.type = 1;
        this.weekdays = new boolean[7];
        this.start = "";
        this.end = "";
    }

    /**
     * 0/1 flags to booleans.
     */
    public static boolean[] getWeekdays(int[] days) {
        boolean[] result = new boolean[7];
        for (int i = 0; i < 7; i++) {
            result[i] = days[i] != 0;
        }
        return result;
    }

    /**
     * Booleans to 0/1 flags.
     */
    public static int[] getWeekdays(boolean[] days) {
        int[] result = new int[7];
        for (int i = 0; i < 7; i++) {
            result[i] = days[i] ? 1 : 0;
        }
        return result;
    }

    /**
     * The lock's weekday mask (bit 0 is Sunday) to 0/1 flags.
     */
    public static int[] getWeekdays(byte mask) {
        int[] result = new int[7];
        for (int i = 0; i < 7; i++) {
            result[i] = (mask >> i) & 1;
        }
        return result;
    }

    /**
     * The weekdays as the lock's mask, bit 0 being Sunday.
     */
    public byte getWeekdaysMask() {
        int mask = 0;
        for (int i = 0; i < 7; i++) {
            if (weekdays[i]) mask |= 1 << i;
        }
        return (byte) mask;
    }

    public String getScheduleString() {
        switch (type) {
            case 2:
                return AppUtils.getString(R.string.schedule_weekly_tmpl, Weekday.showDescription(weekdays), start, end);
            case 3:
                SimpleDateFormat format = new SimpleDateFormat(AppUtils.getString(R.string.shared_key_schedule_format), AppUtils.getLocale());
                format.setTimeZone(timeZone);
                return AppUtils.getString(R.string.schedule_period_tmpl,
                        format.format(new Date(Long.parseLong(start) * 1000L)), format.format(new Date(Long.parseLong(end) * 1000L)));
            default:
                return AppUtils.getString(R.string.shared_key_schedule_forever);
        }
    }

    /**
     * Same type, weekdays and times; the ID and zone are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Schedule)) {
            return false;
        }
        Schedule other = (Schedule) obj;
        return type == other.type && Arrays.equals(weekdays, other.weekdays)
                && Objects.equals(start, other.start) && Objects.equals(end, other.end);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, Arrays.hashCode(weekdays), start, end);
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean[] getWeekdays() {
        return weekdays;
    }

    public void setWeekdays(boolean[] weekdays) {
        this.weekdays = weekdays;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
