package com.elrifen.home.model;

/**
 * Status report of a lock: online status (2 and 4 online over Wi-Fi, 3 offline), lock status,
 * door sensor and the BLE signal seen by its gateway.
 */
public class DoorLockStatus extends DeviceStatus {
    private int lockStatus;
    private int doorsensorStatus;
    private int bleSignal;
    private long bleSignalTime;

    public int getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
    }

    public int getDoorsensorStatus() {
        return doorsensorStatus;
    }

    public int getBleSignal() {
        return bleSignal;
    }

    public long getBleSignalTime() {
        return bleSignalTime;
    }
}
