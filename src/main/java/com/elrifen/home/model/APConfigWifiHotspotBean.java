package com.elrifen.home.model;

/**
 * A Wi-Fi network the gateway can see: its position in the gateway's list, SSID, signal and
 * whether it needs no password. Sorts strongest signal first.
 */
public class APConfigWifiHotspotBean implements Comparable<APConfigWifiHotspotBean> {
    private int index;
    private String ssid;
    private int signal;
    private boolean open;

    public int getIndex() {
        return index;
    }

    public String getSsid() {
        return ssid;
    }

    public int getSignal() {
        return signal;
    }

    public boolean isOpen() {
        return open;
    }

    void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int compareTo(APConfigWifiHotspotBean other) {
        return Integer.compare(other.signal, signal);
    }
}
