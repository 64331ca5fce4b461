package com.elrifen.home.model;

import com.elrifen.home.R;

/**
 * Kinds of account and device messages, from push data ("type") and the message lists. The
 * code doubles as the notification ID.
 */
public enum EventMessageType {
    UNKNOWN(0, R.drawable.icon_message_light),
    NOTICE_ACCOUNT_LOGIN(1, R.drawable.icon_message_light),
    NOTICE_SHAREKEY_ACTIVE(2, R.drawable.icon_message_light),
    NOTICE_SLAVE_SHAREKEY_DEL(3, R.drawable.icon_message_light),
    NOTICE_OWNER_DEL_SHAREKEY(4, R.drawable.icon_message_light),
    NOTICE_SHAREKEY_OPEN(5, R.drawable.icon_app_open),
    NOTICE_DOOR_OPENED_TOUCHKEY_MEM(6, R.drawable.icon_inbox_fingerprint),
    NOTICE_DOOR_OPENED_ACCESSCARD_MEM(7, R.drawable.icon_inbox_card),
    NOTICE_DOOR_OPENED_PINKEY_MEM(8, R.drawable.icon_inbox_pin),
    NOTICE_DOOR_OPENED_MANUAL(9, R.drawable.icon_inbox_manual),
    NOTICE_DOOR_OPENED_TOUCHKEY(10, R.drawable.icon_inbox_fingerprint),
    NOTICE_DOOR_OPENED_ACCESSCARD(11, R.drawable.icon_inbox_card),
    NOTICE_DOOR_OPENED_PINKEY(12, R.drawable.icon_inbox_pin),
    WARN_FROZEN(101, R.drawable.icon_inbox_alarm),
    WARN_DEFENSE(102, R.drawable.icon_inbox_alarm),
    WARN_HIJACK(103, R.drawable.icon_inbox_alarm),
    WARN_BROKEN(104, R.drawable.icon_inbox_alarm),
    WARN_LOWPOWER(105, R.drawable.icon_inbox_alarm),
    WARN_MECHANICAL_UNLOCK(106, R.drawable.icon_inbox_alarm),
    WARN_MECHANICAL_MALFUNCTION(107, R.drawable.icon_inbox_alarm);

    private final int type;
    private final int icon;

    EventMessageType(int type, int icon) {
        this.type = type;
        this.icon = icon;
    }

    public static EventMessageType valueFrom(int type) {
        for (EventMessageType item : values()) {
            if (item.type == type) return item;
        }
        return UNKNOWN;
    }

    /**
     * A missing or non-numeric code gives UNKNOWN.
     */
    public static EventMessageType valueFrom(String type) {
        try {
            return valueFrom(Integer.parseInt(type));
        } catch (NumberFormatException e) {
            return UNKNOWN;
        }
    }

    public int toType() {
        return type;
    }

    public int showIcon() {
        return icon;
    }
}
