package com.elrifen.home.model;

import com.elrifen.home.R;
import com.elrifen.jni.util.AppUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * One account or device message, newest first. A message built from a time alone is the day
 * header row of the list. Times are epoch seconds, shown in the phone's time zone.
 */
public class EventMessage implements Comparable<EventMessage> {
    private int type;
    private String body;
    private long eventTime;

    // Local usage
    private transient boolean head;
    private transient boolean isNew;

    /**
     * A day header for the day of the given time.
     */
    public EventMessage(long eventTime) {
        this.eventTime = eventTime;
        this.head = true;
    }

    @Override
    public int compareTo(EventMessage another) {
        int flag = Long.compare(another.eventTime, eventTime);
        return flag != 0 ? flag : String.valueOf(body).compareTo(String.valueOf(another.body));
    }

    public boolean isSameDay(EventMessage another) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(eventTime * 1000L);
        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(another.eventTime * 1000L);
        return day.get(Calendar.YEAR) == other.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    public int showIcon() {
        return EventMessageType.valueFrom(type).showIcon();
    }

    public String showHeaderTime() {
        return AppUtils.formatTime(eventTime * 1000L, AppUtils.getString(R.string.inbox_header_time_format), TimeZone.getDefault());
    }

    public String showMessageTime() {
        return AppUtils.formatTime(eventTime * 1000L, AppUtils.getTimeFormat(), TimeZone.getDefault());
    }

    public String showEventTime() {
        return AppUtils.formatTime(eventTime * 1000L, AppUtils.getString(R.string.inbox_create_time_format), TimeZone.getDefault());
    }

    public String getBody() {
        return body;
    }

    public long getEventTime() {
        return eventTime;
    }

    public boolean isHead() {
        return head;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
