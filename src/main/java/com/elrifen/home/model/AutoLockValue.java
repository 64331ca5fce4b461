package com.elrifen.home.model;

/**
 * Auto-lock setting of a lock: off, on, or on after a delay (ML2 and DB1S). The ordinal is the
 * cloud value and also the value sent to and read from the lock.
 */
public enum AutoLockValue {
    off,
    on,
    on_30sec,
    on_60sec,
    on_2min,
    on_3min;

    public static AutoLockValue valueFrom(boolean enabled) {
        return enabled ? on : off;
    }

    /**
     * Values the lock reports outside the known range read as off.
     */
    public static AutoLockValue fromSetValue(byte value) {
        AutoLockValue[] values = values();
        return value >= 0 && value < values.length ? values[value] : off;
    }

    public int toSetValue() {
        return ordinal();
    }
}
