package com.elrifen.home.model;

/**
 * Kind of a cloud device; the cloud sends it as an integer code.
 */
public enum DeviceType {
    UNKNOWN(0),
    GATEWAY(1),
    DOOR_LOCK(2),
    WIFI_LOCK(3),
    FACE_ID_MODULE(4);

    private final int value;

    DeviceType(int value) {
        this.value = value;
    }

    public int toValue() {
        return value;
    }

    /**
     * Unknown codes give UNKNOWN.
     */
    public static DeviceType valueFrom(int value) {
        for (DeviceType type : values()) {
            if (type.value == value) return type;
        }
        return UNKNOWN;
    }
}
