/*
 * Represents one lock event in the inbox. The DeviceRecord base supplies the event ID and time,
 * and this class adds the credential or actor type, the slot index and an optional name. Records
 * come from a raw byte frame, from JSON, or bare with 0xFF in type and index. showAction and
 * showIcon choose by record type first, then by credential type, embedding the label from
 * showDescription. compareTo breaks the base order's ties by type and index, so distinct
 * credentials at the same instant stay separate in a TreeSet.
 */
package com.elrifen.home.model;

import android.text.TextUtils;

import com.elrifen.home.R;
import com.elrifen.jni.common.ByteUtils;
import com.elrifen.jni.util.AppUtils;
import com.google.gson.annotations.SerializedName;

import java.util.TimeZone;

public class KdsLockRecord extends DeviceRecord {
	private static final long serialVersionUID = 6399790400470586052L;

	@SerializedName("type")
	private int type;
	@SerializedName("index")
	private int index;
	
	@SerializedName("name")
	private String name = null;

	public KdsLockRecord() {
		// 0xFF marks type and index as unset. isIllegaType rejects 0xFF, so such records skip the
		// tie-breaks in compareTo.
		this.type = 0xFF;
		this.index = 0xFF;
	}

	/**
	 * Layout: byte 0 is the event ID, byte 1 the credential type, byte 2 the index, and the
	 * timestamp is read from offset 5. Needs at least the bytes ByteUtils.readTime reads from
	 * there.
	 */
	public KdsLockRecord(final byte[] bytes) {
		super(bytes[0] & 0xFF, ByteUtils.readTime(5, bytes));
		// Masking with 0xFF reads the bytes as unsigned 0 to 255, e.g. byte -4 becomes 252.
		this.type = bytes[1] & 0xFF;
		this.index = bytes[2] & 0xFF;		
	}

	public KdsLockRecord(long time) {
		super(time);
		this.type = 0xFF;
		this.index = 0xFF;
	}

	@Override
	public int compareTo(DeviceRecord record) {
		if (record instanceof KdsLockRecord) {
			KdsLockRecord lockRecord = (KdsLockRecord) record;
			// The base order decides first. Type and index only break ties, compared as (other,
			// this): this type 3 against other type 4 gives compare(4, 3) = 1.
			int flag = super.compareTo(lockRecord);
			// The tie-break runs only when the other record's type is 0 to 254. An unset 0xFF type
			// leaves the records equal, and a TreeSet treats that as a duplicate.
			if (flag == 0 && isIllegaType(lockRecord.getType())) {
				flag = Integer.compare(lockRecord.getType(), this.type);
				if (flag == 0 && isIllegaIndex(lockRecord.getType(), lockRecord.getIndex())) {
					flag = Integer.compare(lockRecord.getIndex(), this.index);
				}
			}
			return flag;
		}
		// Records of any other class compare as equal.
		return 0;
	}
	
	private String showDescription() {
		return this.showDescription(this.type, this.index, this.name);
	}

	private String showDescription(final int type, final int index, final String name) {
		int id = -1;
		// The byte casts make indexes 252, 254 and 250 match cases -4, -2 and -6. The template
		// branch still prints the int index.
		switch ((byte) type) {
		case 0:
			switch ((byte) index) {
			case -4:
				id = R.string.lock_pin_key_disposable;
				break;
			case -2:
				id = R.string.lock_pin_key_administrator;
				break;
			case -6:
				id = R.string.temporary_key;
				break;
			default:
				return AppUtils.getString(R.string.lock_pin_key_tmpl, index);
			}
			break;
		case 2:
			id = R.string.lock_manual_operation;
			break;
		case 3:
			return AppUtils.getString(R.string.lock_access_card_tmpl, index);
		case 4:
			return AppUtils.getString(R.string.lock_fingerprint_tmpl, index);
		case 10:
			id = R.string.lock_door_handle;
			break;
		case 11:
			id = R.string.lock_inside_button;
			break;
		case 12:
			id = R.string.lock_temporary_key;
			break;
		// Type 103 uses the shared-key label when a name is present, otherwise the app-key label.
		case 103:
			if(TextUtils.isEmpty(name))
			{
				id = R.string.lock_app_key;
			}
			else
			{
				id = R.string.shared_key;
			}
			break;
		case 104:
			id = R.string.lock_auto_unlock;
			break;
		case 105:
			id = R.string.lock_zwave;
			break;
		default:
			return "";
		}
		return AppUtils.getString(id);
	}

	public static boolean isIllegaIndex(final int type, final int index) {
		// True when the type passes isIllegaType and the index is 0 to 255, including 0xFF.
		return isIllegaType(type) && index >= 0x00 && index <= 0xff;
	}

	public static boolean isIllegaType(final int type) {
		// Accepts 0 to 254, so the 0xFF sentinel fails.
		return type >= 0x00 && type < 0xff;
	}

	private int showAddIcon() {
		switch ((byte) this.type) {
		case 0:
		case 3:
		case 4:
			return R.drawable.icon_inbox_pin;
		}
		return R.drawable.icon_message_light;
	}

	private int showDeleteIcon() {
		switch ((byte) this.type) {
		case 0:
		case 3:
		case 4:
			return R.drawable.icon_inbox_pin_delete;
		}
		return R.drawable.icon_message_light;
	}

	public int getIndex() {
		return index;
	}
	
	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	/**
	 * Each set bit overwrites the event ID, so the last matching bit wins: 0x81 ends as
	 * ALARM_VIOLENT. An alarm of 0 leaves the event ID unchanged.
	 */
	public void setAlarmCode(int alarm) {
		if (((alarm & 0x01) > 0)) {
			this.setEventID(RecordType.ALARM_LOW_POWER.toEventID());
		}
		if (((alarm & 0x08) > 0)) {
			this.setEventID(RecordType.ALARM_AWAY_MODE.toEventID());
		}
		if (((alarm & 0x20) > 0)) {
			this.setEventID(RecordType.ALARM_DURESS.toEventID());
		}
		if (((alarm & 0x80) > 0)) {
			this.setEventID(RecordType.ALARM_VIOLENT.toEventID());
		}
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String showAction() {
		// Add, delete and key-change events embed the description or fall back to the unknown
		// string. UNKNOWN and UNLOCK_OBLIQUE choose by credential type, and every other record
		// type prints its own description.
		RecordType recordType = this.getRecordType();
		String description = this.showDescription();
		int id = -1;
		switch (recordType) {
		case ADD_CODES:
			if (TextUtils.isEmpty(description)) {
				id = R.string.device_records_action_unknwon;
			} else {
				return AppUtils.getString(R.string.device_records_action_add_codes, description);
			}
			break;
		case DELETE_CODES:
			if (TextUtils.isEmpty(description)) {
				id = R.string.device_records_action_unknwon;
			} else {
				return AppUtils.getString(R.string.device_records_action_delete_codes, description);
			}
			break;
		case KEY_CHANGED:
			if (TextUtils.isEmpty(description)) {
				id = R.string.device_records_action_unknwon;
			} else {
				return AppUtils.getString(R.string.device_records_action_key_changed, description);
			}
			break;
		case UNKNOWN:
		case UNLOCK_OBLIQUE:
			switch ((byte) this.type) {
			case 0:
			case 3:
			case 4:
				// For PIN, card and fingerprint, a stored name takes precedence over the numbered
				// label.
				if (!TextUtils.isEmpty(name)) {
					return AppUtils.getString(R.string.device_records_action_open_lock_1, name);
				}
				if (TextUtils.isEmpty(description)) {
					id = R.string.device_records_action_unknwon;
				} else {
					return AppUtils.getString(R.string.device_records_action_open_lock_1, description);
				}
				break;
			case 10:
			case 11:
			case 12:
			case 104:
				if (TextUtils.isEmpty(description)) {
					id = R.string.device_records_action_unknwon;
				} else {
					return AppUtils.getString(R.string.device_records_action_open_lock_1, description);
				}
				break;
			case 2:
				id = R.string.device_records_action_open_lock_manually;
				break;
			case 105:
				id = R.string.device_records_action_open_lock_remotely;
				break;
			case 103:
				// Both branches return, so there is no fall-through into default.
				if(TextUtils.isEmpty(name))
				{
					return AppUtils.getString(R.string.device_records_action_open_lock_2, 
							AppUtils.getString(R.string.app_name));
				}
				else
				{
					return AppUtils.getString(R.string.device_records_action_open_lock_1, name);
				}
			default:
				id = R.string.device_records_action_unknwon;
				break;
			}
			break;
		default:
			return recordType.printDescription();
		}
		return AppUtils.getString(id);
	}

	@Override
	public String showHeaderTime(TimeZone timeZone) {
		return ByteUtils.formatTime(this.getTime(), AppUtils.getString(R.string.inbox_header_time_format), timeZone);
	}

	@Override
	public int showIcon() {
		RecordType recordType = this.getRecordType();
		switch (recordType) {
		case ADD_CODES:
			return this.showAddIcon();
		case DELETE_CODES:
			return this.showDeleteIcon();
		case KEY_CHANGED:
		case UNKNOWN:
		case UNLOCK_OBLIQUE:
			switch ((byte) this.type) {
			case 0:
				// PIN slot 254 gets the admin-change icon.
				return this.index == 254 ? R.drawable.icon_inbox_admin_change : R.drawable.icon_inbox_pin;
			case 2:
				return R.drawable.icon_inbox_manual;
			case 3:
				return R.drawable.icon_inbox_card;
			case 4:
				return R.drawable.icon_inbox_fingerprint;
			case 103:
				return R.drawable.icon_app_open;
			case 104:
				return R.drawable.icon_one_touch;
			case 105:
				return R.drawable.icon_zwave;
			default:
				return R.drawable.icon_message_light;
			}
		default:
			return recordType.showIcon();
		}
	}

	public String showLockTime(TimeZone timeZone) {
		return ByteUtils.formatTime(this.getTime(), AppUtils.getString(R.string.inbox_create_time_format), timeZone);
	}

	@Override
	public String showMessageTime(TimeZone timeZone) {
		return ByteUtils.formatTime(this.getTime(), AppUtils.getTimeFormat(), timeZone);
	}

	@Override
	public String toString() {
		return AppUtils.format("{eventID: %d, time: %d, type: %d, index: %d}", this.getEventID(), this.getTime(), this.type, this.index);
	}
}
