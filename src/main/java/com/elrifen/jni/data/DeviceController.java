/*
 * Contract for the device store: gateway and lock lookups by id, lists of each kind, removal,
 * clearing, a working-lock check, refresh and a refresh listener. DeviceManagerFacade forwards its
 * device calls to an implementation of it.
 */
package com.elrifen.jni.data;

import com.elrifen.home.model.AbstractDevice;
import com.elrifen.home.model.DeviceListBean;
import com.elrifen.home.model.DeviceType;
import com.elrifen.home.model.Gateway;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.devicelist.RefreshResultCallback;

import java.util.List;

public interface DeviceController {
    void clearAll();

    void removeGateway(String deviceID);

    void removeLock(String did);

    Gateway getGateway(String deviceID);

    DeviceListBean getDeviceList();

    AbstractDevice getDevice(String deviceID, DeviceType deviceType);

    KdsLock getLock(String did);

    KdsLock getLockByDid(String did);

    KdsLock getWifiLock(String did);

    /**
     * These lists are raw types here; DeviceManagerFacade and LocalDeviceManager narrow them to
     * Gateway or KdsLock lists.
     */
    List getGateways();

    List getGatewaysByMaster(String deviceID);

    List getDoorLocks();

    List getWifiLocks();

    boolean hasWorkingLock();

    void refresh();

    void registerListener(RefreshResultCallback refreshResultCallback);
}
