package com.elrifen.jni.data;

import com.elrifen.home.model.AbstractDevice;
import com.elrifen.home.model.DeviceListBean;
import com.elrifen.home.model.DeviceType;
import com.elrifen.home.model.Gateway;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.devicelist.RefreshResultCallback;

import java.util.List;

/**
 * Device queries take device ids; the lookups return null when nothing matches.
 */
public interface DeviceController {
    void clearAll();

    void removeGateway(String str);

    void removeLock(String str);

    Gateway getGateway(String str);

    DeviceListBean getDeviceList();

    AbstractDevice getDevice(String str, DeviceType deviceType);

    KdsLock getLock(String str);

    KdsLock getLockByDid(String str);

    KdsLock getWifiLock(String str);

    List getGateways();

    List getGatewaysByMaster(String str);

    List getDoorLocks();

    List getWifiLocks();

    boolean hasWorkingLock();

    void refresh();

    void registerListener(RefreshResultCallback refreshResultCallback);
}
