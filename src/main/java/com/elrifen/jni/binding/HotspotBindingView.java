/*
 * Extends AddDeviceUI with the Wi-Fi step's state: the chosen hotspot index, channel, SSID and
 * password set through configureWifi, the scanned hotspot list, a status string, and getters for
 * device and gateway details.
 */
package com.elrifen.jni.binding;

import com.elrifen.home.model.APConfigWifiHotspotBean;
import com.elrifen.home.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi绑定UI接口
 */
public interface HotspotBindingView extends AddDeviceUI {
    void configureWifi(int index, int channel, String ssid, String password);

    String getSelectedSsid();

    ArrayList getHotspotList();

    int getSelectedIndex();

    int getChannel();

    void setHotspots(List<APConfigWifiHotspotBean> hotspots);

    void setPassword(String password);

    void setStatus(String status);

    String getDeviceName();

    DeviceType getDeviceType();

    String getDeviceAddress();

    String getGatewayName();

    String getDeviceMac();
}
