/*
 * Contract for opening, checking and closing access point connections, implemented by
 * APConnectionActivity and forwarded to it by BaseAPTransceiverFragment; Channel picks socket or
 * SSH.
 */
package com.elrifen.home.ui.add;

public interface IAPTransceiverUI {
    enum Channel {
        socket,
        ssh,
    }

    void connectSocket(String apSsid);

    void connectChannel(Channel channel, String apSsid, String key);

    void connectChannelWithRetry(Channel channel, String apSsid, String key);

    void connectHybrid(String apSsid, String key);

    void disconnectChannel(Channel channel);

    boolean isChannelConnected(Channel channel);

    void connectWifi(String ssid);

    boolean isSocketMode();
}
