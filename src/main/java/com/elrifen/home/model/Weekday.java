/*
 * Turns a seven-entry boolean array of selected weekdays into display text. showDescription checks
 * the array with isAnyDaySet and prefers one of three fixed group labels; otherwise it joins the
 * medium name that showMediumName looks up for each set index.
 */
package com.elrifen.home.model;

import androidx.annotation.NonNull;

import com.elrifen.home.R;
import com.elrifen.jni.util.AppUtils;

public class Weekday {
    /**
     * Returns true only when the array has exactly seven entries and at least one day is set;
     * null, wrong length or all false give false.
     */
    public static boolean isAnyDaySet(final boolean[] days) {
        if (null == days || 7 != days.length) {
            return false;
        }

        return days[0] || days[1] || days[2] || days[3] || days[4] || days[5] || days[6];
    }

    /**
     * Returns an empty string for null, wrong-length or all-false input, so callers need no null
     * check on the result.
     */
    @NonNull public static String showDescription(final boolean[] days) {
        if (!isAnyDaySet(days)) {
            return "";
        }

        if (days[0] && days[1] && days[2] && days[3] && days[4] && days[5] && days[6]) {
            return AppUtils.getString(R.string.day_of_week_everyday);
        }
        // Index 0 is Sunday and index 6 is Saturday, so this matches exactly those two days.
        if (days[0] && !days[1] && !days[2] && !days[3] && !days[4] && !days[5] && days[6]) {
            return AppUtils.getString(R.string.day_of_week_weekend);
        }
        if (!days[0] && days[1] && days[2] && days[3] && days[4] && days[5] && !days[6]) {
            return AppUtils.getString(R.string.day_of_week_workday);
        }

        final StringBuilder buf = new StringBuilder();
        // Example: {false, true, false, true, false, false, false} appends Monday's and then
        // Wednesday's medium name, each followed by a comma.
        for (int i = 0; i < 7; i += 1) {
            // noinspection DataFlowIssue
            if (days[i]) {
                buf.append(showMediumName(i)).append(',');
            }
        }
        // Drops the trailing comma; at least one day is set by this point, so the buffer is never
        // empty.
        buf.deleteCharAt(buf.length() - 1);
        return buf.toString();
    }

    @NonNull public static String showMediumName(final int dayOfWeek) {
        final int resId;
        switch (dayOfWeek) {
            case 1:  resId = R.string.day_of_week_medium_monday;    break;
            case 2:  resId = R.string.day_of_week_medium_tuesday;   break;
            case 3:  resId = R.string.day_of_week_medium_wednesday; break;
            case 4:  resId = R.string.day_of_week_medium_thursday;  break;
            case 5:  resId = R.string.day_of_week_medium_friday;    break;
            case 6:  resId = R.string.day_of_week_medium_saturday;  break;
            // Index 0 and any value outside 1 to 6 fall back to Sunday.
            default: resId = R.string.day_of_week_medium_sunday;
        }
        return AppUtils.getString(resId);
    }
}
