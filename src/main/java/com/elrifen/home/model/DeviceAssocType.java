package com.elrifen.home.model;

/**
 * How the user holds a device: as its owner (HOST), through a gateway (SLAVE) or as a guest of a
 * shared key (GUEST).
 */
public enum DeviceAssocType {
    UNKNOWN(0),
    HOST(1),
    SLAVE(2),
    GUEST(3);

    private final int value;

    DeviceAssocType(int value) {
        this.value = value;
    }

    public int toValue() {
        return value;
    }

    public static DeviceAssocType valueFrom(int value) {
        for (DeviceAssocType type : values()) {
            if (type.value == value) return type;
        }
        return UNKNOWN;
    }
}
