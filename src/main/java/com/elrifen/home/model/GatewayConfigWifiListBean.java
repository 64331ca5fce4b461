package com.elrifen.home.model;

import java.util.List;

/**
 * The network list in a gateway's "wifi-list" reply.
 */
public class GatewayConfigWifiListBean {
    private List<APConfigWifiHotspotBean> list;

    /**
     * The networks, each numbered by its position, which is what "wifi-config" selects by.
     */
    public List<APConfigWifiHotspotBean> convert() {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setIndex(i);
        }
        return list;
    }
}
