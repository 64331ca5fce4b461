package com.elrifen.home.model;

/**
 * Reply of /v1/bind-status: whether a lock found in the scan may be paired by this account (status 0)
 * or is already bound (any other status).
 */
public class BindStatusBean {
    private int status;
    private String mac;
    private String deviceID;

    public int getStatus() {
        return status;
    }

    public String getMac() {
        return mac;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public boolean isPairable() {
        return status == 0;
    }
}
