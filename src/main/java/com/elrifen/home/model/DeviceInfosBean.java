package com.elrifen.home.model;

import java.util.List;

/**
 * Reply of /v1/fetch-infos: one entry per requested device.
 */
public class DeviceInfosBean {
    private List<DeviceInfoBean> infos;

    public List<DeviceInfoBean> getInfos() {
        return infos;
    }
}
