package com.elrifen.home.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of /v2/device-list: the user's devices and their general data. The app keeps one
 * instance and rebuilds it in place from each new reply.
 */
public class DeviceListBean {
    private List<DeviceBean> devices = new ArrayList<>();
    private List<DeviceGeneralBean> generals = new ArrayList<>();

    public List<DeviceBean> getDevices() {
        return devices;
    }

    public List<DeviceGeneralBean> getDeviceGenerals() {
        return generals;
    }

    public synchronized void rebuild(DeviceListBean other) {
        devices = other.devices;
        generals = other.generals;
    }

    public synchronized void clear() {
        devices = new ArrayList<>();
        generals = new ArrayList<>();
    }

    public DeviceBean getDevice(String deviceID) {
        for (DeviceBean device : devices) {
            if (TextUtils.equals(device.getDeviceID(), deviceID)) return device;
        }
        return null;
    }

    /**
     * Sets the alias of the user's device; an unknown device is left alone.
     */
    public void rename(String deviceID, String alias) {
        DeviceBean device = getDevice(deviceID);
        if (device != null) device.setAlias(alias);
    }

    public DeviceGeneralBean getDeviceGeneral(String deviceID) {
        for (DeviceGeneralBean general : generals) {
            if (TextUtils.equals(general.getDeviceID(), deviceID)) return general;
        }
        return null;
    }

    /**
     * The gateway a lock is assigned to, or null.
     */
    public String getAssignedMasterID(String deviceID) {
        DeviceGeneralBean general = getDeviceGeneral(deviceID);
        return general == null ? null : general.getMaster();
    }

    /**
     * The gateway device a lock is assigned to, or null.
     */
    public DeviceBean getAssignedMaster(String deviceID) {
        return getDevice(getAssignedMasterID(deviceID));
    }

    /**
     * The user's own gateways, any of which the lock can be assigned to.
     */
    public List<DeviceBean> getAssignableMasters(String deviceID) {
        List<DeviceBean> masters = new ArrayList<>();
        for (DeviceBean device : devices) {
            if (device.getDeviceType() == DeviceType.GATEWAY && device.getAssocType() == DeviceAssocType.HOST) {
                masters.add(device);
            }
        }
        return masters;
    }

    /**
     * The user's own door locks that are free or already on the given gateway.
     */
    public List<DeviceBean> getAssignableDevices(String masterID) {
        List<DeviceBean> result = new ArrayList<>();
        for (DeviceBean device : getHostLocks()) {
            String master = getAssignedMasterID(device.getDeviceID());
            if (TextUtils.isEmpty(master) || TextUtils.equals(master, masterID)) result.add(device);
        }
        return result;
    }

    /**
     * The user's own door locks that are assigned to some gateway.
     */
    public List<DeviceBean> getAssignedDevices() {
        List<DeviceBean> result = new ArrayList<>();
        for (DeviceBean device : getHostLocks()) {
            if (!TextUtils.isEmpty(getAssignedMasterID(device.getDeviceID()))) result.add(device);
        }
        return result;
    }

    private List<DeviceBean> getHostLocks() {
        List<DeviceBean> locks = new ArrayList<>();
        for (DeviceBean device : devices) {
            if (device.getDeviceType() == DeviceType.DOOR_LOCK && device.getAssocType() != DeviceAssocType.GUEST) {
                locks.add(device);
            }
        }
        return locks;
    }
}
