package com.elrifen.home.model;

/**
 * Whether the user's association with a device is in force.
 */
public enum DeviceAssocStatus {
    INVALID(0),
    VALID(1);

    private final int value;

    DeviceAssocStatus(int value) {
        this.value = value;
    }

    public static DeviceAssocStatus valueFrom(int value) {
        return value == VALID.value ? VALID : INVALID;
    }
}
