package com.elrifen.home.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * One entry of a device's event log: the event ID and the time in epoch seconds. Records sort
 * newest first, then by event ID.
 */
public abstract class DeviceRecord implements Serializable, Comparable<DeviceRecord> {
    private static final long serialVersionUID = -5460270338734421197L;

    @SerializedName("lockevent")
    private int eventID;
    @SerializedName("time")
    private long time;

    // Local usage
    private transient boolean isNew;

    public DeviceRecord() {
    }

    public DeviceRecord(long time) {
        this.time = time;
    }

    public DeviceRecord(int eventID, long time) {
        this.eventID = eventID;
        this.time = time;
    }

    @Override
    public int compareTo(DeviceRecord record) {
        int flag = Long.compare(record.time, this.time);
        return flag != 0 ? flag : Integer.compare(record.eventID, this.eventID);
    }

    public RecordType getRecordType() {
        return RecordType.valueFrom(eventID);
    }

    public abstract String showAction();

    public abstract String showHeaderTime(TimeZone timeZone);

    public abstract int showIcon();

    public abstract String showMessageTime(TimeZone timeZone);

    public int getEventID() {
        return eventID;
    }

    public void setEventID(int eventID) {
        this.eventID = eventID;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
