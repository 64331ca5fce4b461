package com.elrifen.home.model;

/**
 * Reply of /v1/check-bind: 0 with the gateway's device ID once it used the bind token, 7 when it
 * is bound to another account, anything else while binding.
 */
public class TripartiteBindCheckResponse {
    private int code;
    private String deviceID;

    public int getCode() {
        return code;
    }

    public String getDeviceID() {
        return deviceID;
    }
}
