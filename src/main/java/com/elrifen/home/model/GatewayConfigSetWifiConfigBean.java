package com.elrifen.home.model;

/**
 * The "wifi-config" request to a gateway: the chosen network (index and SSID), its password and
 * the binding token. The command names the request, as in "wifi-list", and the reply repeats it.
 */
public class GatewayConfigSetWifiConfigBean {
    private final String command = "wifi-config";
    private final int index;
    private final String ssid;
    private final String password;
    private final String token;

    public GatewayConfigSetWifiConfigBean(int index, String ssid, String password, String token) {
        this.index = index;
        this.ssid = ssid;
        this.password = password;
        this.token = token;
    }
}
