package com.elrifen.home.model;

import com.elrifen.home.R;
import com.elrifen.jni.util.AppUtils;

/**
 * Event IDs of lock records. IDs above ALARM_BASE are alarms.
 */
public enum RecordType {
    UNKNOWN(0x00, R.string.record_type_unknown),
    UNLOCK_OBLIQUE(0x01, R.string.record_type_unlock),
    LOCK_OBLIQUE(0x02, R.string.record_type_lock),
    ADD_CODES(0x03, R.string.record_type_add_codes),
    DELETE_CODES(0x04, R.string.record_type_delete_codes),
    KEY_CHANGED(0x05, R.string.record_type_key_changed),
    SAFE_MODE_ON(0x06, R.string.record_type_safe_mode_on),
    SAFE_MODE_OFF(0x07, R.string.record_type_safe_mode_off),
    AWAY_MODE_ON(0x08, R.string.record_type_away_mode_on),
    AWAY_MODE_OFF(0x09, R.string.record_type_away_mode_off),
    INSIDE_LOCK_ON(0x0A, R.string.record_type_inside_lock_on),
    INSIDE_LOCK_OFF(0x0B, R.string.record_type_inside_lock_off),
    ENTER_MASTER_MODE(0x0C, R.string.record_type_enter_master_mode),
    EXIT_MASTER_MODE(0x0D, R.string.record_type_exit_master_mode),
    MAGNETIC_DETECTION_ON(0x0E, R.string.record_type_magnetic_detection_on),
    MAGNETIC_DETECTION_OFF(0x0F, R.string.record_type_magnetic_detection_off),
    ALARM_BASE(0x80, R.string.record_type_alarm),
    ALARM_LOW_POWER(0x81, R.string.record_type_alarm_low_power),
    ALARM_AWAY_MODE(0x82, R.string.record_type_alarm_away_mode),
    ALARM_DURESS(0x83, R.string.record_type_alarm_duress),
    ALARM_VIOLENT(0x84, R.string.record_type_alarm_violent);

    private final int eventID;
    private final int description;

    RecordType(int eventID, int description) {
        this.eventID = eventID;
        this.description = description;
    }

    /**
     * Unknown IDs give UNKNOWN.
     */
    public static RecordType valueFrom(int eventID) {
        for (RecordType type : values()) {
            if (type.eventID == eventID) return type;
        }
        return UNKNOWN;
    }

    public int toEventID() {
        return eventID;
    }

    public String printDescription() {
        return AppUtils.getString(description);
    }

    public int showIcon() {
        return eventID > ALARM_BASE.eventID ? R.drawable.icon_inbox_alarm : R.drawable.icon_message_light;
    }
}
