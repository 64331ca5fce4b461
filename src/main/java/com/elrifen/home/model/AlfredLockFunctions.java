package com.elrifen.home.model;

import com.elrifen.jni.util.AppUtils;

/**
 * Function bits a lock reports in its base info (0x12 reply, bytes 4 to 7).
 */
public class AlfredLockFunctions {
    private static final int FINGERPRINT = 0x01;
    private static final int ACCESS_CARD = 0x02;
    private static final int DOOR_MAGNET = 0x04;

    private int value;

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isSupportFingerprint() {
        return (value & FINGERPRINT) != 0;
    }

    public boolean isSupportAccessCard() {
        return (value & ACCESS_CARD) != 0;
    }

    public boolean isSupportDoorMagnet() {
        return (value & DOOR_MAGNET) != 0;
    }

    @Override
    public String toString() {
        return AppUtils.format("{functions: 0x%08X}", value);
    }
}
