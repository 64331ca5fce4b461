/*
 * Represents one credential slot on a lock, given by a type and an index, with its value and an
 * optional access schedule. Two keys are equal when type and index match, so value and schedule
 * never affect equals or hashCode. getSchedule and setSchedule convert between the stored fields
 * and a Schedule bound to a time zone. For schedule type 3, the stored start and end are numeric
 * second strings shifted by the zone's current offset, and the two methods apply opposite shifts.
 * Static helpers map raw type bytes and look up localized labels.
 */
package com.elrifen.home.model;

import com.elrifen.home.R;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.util.AppUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;
import java.util.TimeZone;

public class KdsLockKey implements Serializable {
	private static final String TAG = KdsLockKey.class.getSimpleName();
	private static final long serialVersionUID = -1560960234158234703L;

	@SerializedName("type")
	private int type;
	@SerializedName("index")
	private int index;
	@SerializedName("value")
	private String value;

	// Schedule
	@SerializedName("scheduleid")
	private int scheduleID;
	@SerializedName("scheduletype")
	private int scheduleType;
	@SerializedName("week")
	private int[] weekdays;
	@SerializedName("start")
	private String start;
	@SerializedName("end")
	private String end;

	// Local use
	@Expose(deserialize = false, serialize = false)
	private boolean isNew;

	public KdsLockKey() {
		clearSchedule();
	}
	
	/**
	 * Copies field by field. weekdays takes the same array reference, so changes to one key's
	 * array show in the other.
	 */
	public KdsLockKey(final KdsLockKey lockKey) {
		type = lockKey.getType();
		index = lockKey.getIndex();
		value = lockKey.getValue();
		scheduleID = lockKey.getScheduleID();
		scheduleType = lockKey.getScheduleType();
		weekdays = lockKey.getWeekdays();
		start = lockKey.getStart();
		end = lockKey.getEnd();
		isNew = false;
	}

	private void debug(final String message) {
	}

	private void debug(final String format, final Object... args) {
		AppUtils.format(format, args);
	}

	public Schedule getSchedule(final String deviceID) {
		return this.getSchedule(getTimeZone(deviceID));
	}

	public Schedule getSchedule(final TimeZone timeZone) {
		Schedule schedule = new Schedule(timeZone);

		schedule.setId(scheduleID);
		// A stored type 0 is read as 1, the same type clearSchedule sets.
		schedule.setType(scheduleType == 0 ? 1 : scheduleType);
		schedule.setWeekdays(Schedule.getWeekdays(weekdays));

		if (scheduleType == 3) {
			// getOffset gives milliseconds at the current instant, not at the scheduled time;
			// dividing by 1000 gives seconds.
			long offset = schedule.getTimeZone().getOffset(System.currentTimeMillis()) / 1000;
			debug("# Lock TimeZone offset seconds: %d", offset);

			// Stored times are shifted by the lock's time zone offset; convert them back to UTC.
			long sTime = Long.valueOf(start);
			debug("# Start time: %d (UTC time: %d)", sTime, sTime -= offset);
			schedule.setStart(String.valueOf(sTime));

			long eTime = Long.valueOf(end);
			debug("# End time: %d (UTC time: %d)", eTime, eTime -= offset);
			schedule.setEnd(String.valueOf(eTime));
		} else {
			schedule.setStart(start);
			schedule.setEnd(end);
		}
		return schedule;
	}

	public int getScheduleID() {
		return scheduleID;
	}

	public int getScheduleType() {
		return scheduleType;
	}
	
	public String showSchedule(final String deviceID) {
		return this.getSchedule(deviceID).getScheduleString();
	}

	public String showSchedule(final TimeZone timeZone) {
		return this.getSchedule(timeZone).getScheduleString();
	}

	/**
	 * Only the low 8 bits count because of the byte cast. 3 stays 3, 4 becomes 2, and everything
	 * else becomes 1, e.g. 0x104 casts to 4 and returns 2.
	 */
	public static int getCodeType(final int codeType) {
		switch ((byte) codeType) {
		case 3:
			return 3;
		case 4:
			return 2;
		case 0:
		default:
			return 1;
		}
	}

	/**
	 * Maps 3 to 3 and 2 to 4; 1 and any other byte give 0.
	 */
	public static int getSourceType(final byte sourceType) {
		switch (sourceType) {
		case 3:
			return 3;
		case 2:
			return 4;
		case 1:
		default:
			return 0;
		}
	}

	/**
	 * Falls back to the device's default zone when the facade has no lock for this ID.
	 */
	public static TimeZone getTimeZone(final String deviceID) {
		KdsLock kdsLock = DeviceManagerFacade.getInstance().getLock(deviceID);
		return kdsLock == null ? TimeZone.getDefault() : kdsLock.getExt().getTimeZone();
	}

	public static String printType(final byte type) {
		int id;
		switch (type) {
		case 0:
			id = R.string.lock_pin_key;
			break;
		case 3:
			id = R.string.lock_access_card;
			break;
		case 4:
			id = R.string.lock_fingerprint;
			break;
		default:
			return "";
		}
		return AppUtils.getString(id);
	}

	/**
	 * Two nulls count as equal and a single null as unequal. Otherwise both schedules are built in
	 * the same zone and compared with Schedule.equals.
	 */
	public static boolean scheduleEquals(final TimeZone timeZone, final KdsLockKey o1, final KdsLockKey o2) {
		if (o1 == null && o2 == null) {
			return true;
		} else if (o1 == null && o2 != null || o1 != null && o2 == null) {
			return false;
		}
		return o1.getSchedule(timeZone).equals(o2.getSchedule(timeZone));
	}

	@Override
	public String toString() {
		return new StringBuilder().append("{").append(type).append(", ").append(index).append("}").toString();
	}

	public void clearSchedule() {
		scheduleID = -1;
		scheduleType = 1;
		// Seven zero entries are the cleared weekday mask.
		weekdays = new int[] { 0, 0, 0, 0, 0, 0, 0 };
		start = "";
		end = "";
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof KdsLockKey) {
			KdsLockKey lockKey = (KdsLockKey) o;
			return this.type == lockKey.getType() && this.index == lockKey.getIndex();
		}
		return super.equals(o);
	}

	public String getEnd() {
		return end;
	}

	public int getIndex() {
		return index;
	}

	public String getStart() {
		return start;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public int[] getWeekdays() {
		return weekdays;
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, index);
	}

	public boolean isNew() {
		return isNew;
	}

	public String printName() {
		switch ((byte) type) {
		case 0:
			// PIN slots 252 and 254 get their own strings. Other PIN indexes fill the numbered
			// template.
			if (index == 252) {
				return AppUtils.getString(R.string.lock_pin_key_disposable);
			} else if (index == 254) {
				return AppUtils.getString(R.string.lock_pin_key_administrator);
			}
			return AppUtils.getString(R.string.lock_pin_key_tmpl, index);
		case 3:
			return AppUtils.getString(R.string.lock_access_card_tmpl, index);
		case 4:
			return AppUtils.getString(R.string.lock_fingerprint_tmpl, index);
		}
		return "";
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	/**
	 * Applies the opposite shift to getSchedule for type 3: start "0" with a 3600-second offset is
	 * stored as "3600". Here the sums are computed outside the debug calls, so those calls only
	 * format text.
	 */
	public void setSchedule(Schedule schedule) {
		this.scheduleID = schedule.getId();
		this.scheduleType = schedule.getType();
		this.weekdays = Schedule.getWeekdays(schedule.getWeekdays());

		if (schedule.getType() == 3) {
			long offset = schedule.getTimeZone().getOffset(System.currentTimeMillis()) / 1000;
			debug("# Lock TimeZone offset seconds: %d", offset);

			long sTime = Long.valueOf(schedule.getStart());
			debug("# Start time: %d (UTC time: %d)", sTime + offset, sTime);
			this.start = String.valueOf(sTime + offset);

			long eTime = Long.valueOf(schedule.getEnd());
			debug("# End time: %d (UTC time: %d)", eTime + offset, eTime);
			this.end = String.valueOf(eTime + offset);
		} else {
			this.start = schedule.getStart();
			this.end = schedule.getEnd();
		}
	}

	public void setScheduleID(int scheduleID) {
		this.scheduleID = scheduleID;
	}

	public void setScheduleType(int scheduleType) {
		this.scheduleType = scheduleType;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setWeekdays(int[] weekdays) {
		this.weekdays = weekdays;
	}
}
