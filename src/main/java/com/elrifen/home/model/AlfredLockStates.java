package com.elrifen.home.model;

import com.elrifen.jni.util.AppUtils;

/**
 * State bits a lock reports in its base info (0x12 reply, bytes 8 to 11).
 */
public class AlfredLockStates {
    private static final int MAIN_LOCK = 0x01;
    private static final int INSIDE_LOCK = 0x02;
    private static final int AWAY_MODE = 0x04;
    private static final int POWER_SAVE = 0x08;
    private static final int CORRIDOR_MODE = 0x10;
    private static final int AUTO_LOCK = 0x20;
    private static final int INITIAL_ADMIN_CODES = 0x40;
    private static final int DOOR_SENSOR = 0x80;

    private int value;

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * True when the main bolt is thrown (locked).
     */
    public boolean isMainLock() {
        return (value & MAIN_LOCK) != 0;
    }

    public boolean isInsideLock() {
        return (value & INSIDE_LOCK) != 0;
    }

    public boolean isAwayMode() {
        return (value & AWAY_MODE) != 0;
    }

    public boolean isPowerSave() {
        return (value & POWER_SAVE) != 0;
    }

    public boolean isCorridorMode() {
        return (value & CORRIDOR_MODE) != 0;
    }

    public boolean isAutoLock() {
        return (value & AUTO_LOCK) != 0;
    }

    /**
     * True while the admin codes are still the factory ones.
     */
    public boolean isInitialAdminCodes() {
        return (value & INITIAL_ADMIN_CODES) != 0;
    }

    /**
     * 0 when the door is closed, 1 when open.
     */
    public int getDoorSensorValue() {
        return (value & DOOR_SENSOR) != 0 ? 1 : 0;
    }

    @Override
    public String toString() {
        return AppUtils.format("{states: 0x%08X}", value);
    }
}
