/*
 * Singleton that exposes device, family and event operations through one object. Each interface
 * call is forwarded to one of three controller fields, so those fields must be set before any
 * call. clearAll is the only call that reaches all three. findLock goes through getLock, and
 * createLock does no lookup at all. LockKeyChecker resolves its target lock through getLock on
 * this instance.
 */
package com.elrifen.jni.data;

import com.elrifen.home.model.AbstractDevice;
import com.elrifen.home.model.DeviceListBean;
import com.elrifen.home.model.DeviceType;
import com.elrifen.home.model.EventMessage;
import com.elrifen.home.model.FamilyMember;
import com.elrifen.home.model.Gateway;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.async.ResultCallback;
import com.elrifen.jni.devicelist.RefreshResultCallback;
import com.elrifen.jni.inbox.InboxDataCallback;
import com.elrifen.jni.inbox.LoadMoreCallback;
import com.elrifen.jni.inbox.RefreshCallback;

import java.util.List;

public final class DeviceManagerFacade implements DeviceController, FamilyController, EventController {
    /**
     * Declared volatile so that a thread which reads a non-null reference also sees the fully
     * constructed object.
     */
    public static volatile DeviceManagerFacade instance;
    /**
     * The delegation targets are public and read on every call, so replacing one redirects every
     * later call to the new controller.
     */
    public DeviceController deviceController;
    public EventController eventController;
    public FamilyController familyController;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static synchronized DeviceManagerFacade getInstance() {
        if (instance == null) {
            synchronized (DeviceManagerFacade.class) {
                if (instance == null) {
                    instance = new DeviceManagerFacade();
                }
            }
        }
        return instance;
    }

    @Override
    public final void addDevices(List<String> deviceIds, InboxDataCallback inboxDataCallback) {
        eventController.addDevices(deviceIds, inboxDataCallback);
    }

    @Override
    public final void bindDevice(String deviceId, LoadMoreCallback loadMoreCallback) {
        eventController.bindDevice(deviceId, loadMoreCallback);
    }

    @Override
    public final void clearAll() {
        // Device state is cleared first, then family, then events. An exception thrown by one
        // controller skips the controllers after it.
        deviceController.clearAll();
        familyController.clearAll();
        eventController.clearAll();
    }

    @Override
    public final AbstractDevice getDevice(String deviceID, DeviceType deviceType) {
        return deviceController.getDevice(deviceID, deviceType);
    }

    @Override
    public final List<KdsLock> getDoorLocks() {
        return deviceController.getDoorLocks();
    }

    @Override
    public final List<EventMessage> getEvents2(String deviceId) {
        return eventController.getEvents2(deviceId);
    }

    @Override
    public final List<FamilyMember> getFamilyMembers() {
        return familyController.getFamilyMembers();
    }

    @Override
    public final Gateway getGateway(String deviceID) {
        return deviceController.getGateway(deviceID);
    }

    @Override
    public final List<Gateway> getGateways() {
        return deviceController.getGateways();
    }

    @Override
    public final DeviceListBean getDeviceList() {
        return deviceController.getDeviceList();
    }

    @Override
    public final List<Gateway> getGatewaysByMaster(String deviceID) {
        // The same unchecked narrowing from the raw List applies here. Any filtering of gateways
        // by master is left to the device controller.
        return deviceController.getGatewaysByMaster(deviceID);
    }

    @Override
    public final FamilyMember getFamilyMember(String memberId) {
        return familyController.getFamilyMember(memberId);
    }

    @Override
    public final KdsLock getLock(String did) {
        // LockKeyChecker.getInstance throws IllegalArgumentException when this returns null for
        // its did.
        return deviceController.getLock(did);
    }

    public final KdsLock findLock(String did) {
        // Delegates to getLock, so it returns the same lock, or null, for the same did.
        return getLock(did);
    }

    /**
     * Locks are registered when the device list is built or when a scanned lock is picked for
     * binding (BleDeviceAdapter); a did the lists do not hold carries no data to build a lock
     * from, so there is none (null).
     */
    public final KdsLock createLock(String did) {
        return null;
    }

    @Override
    public final KdsLock getLockByDid(String did) {
        return deviceController.getLockByDid(did);
    }

    @Override
    public final KdsLock getWifiLock(String did) {
        return deviceController.getWifiLock(did);
    }

    @Override
    public final List<KdsLock> getWifiLocks() {
        return deviceController.getWifiLocks();
    }

    @Override
    public final boolean hasWorkingLock() {
        return deviceController.hasWorkingLock();
    }

    @Override
    public final void queryEvents(String deviceId, RefreshCallback refreshCallback) {
        eventController.queryEvents(deviceId, refreshCallback);
    }

    @Override
    public final void refresh() {
        // Refreshes device data only; family data is refreshed separately through refreshFamily.
        deviceController.refresh();
    }

    @Override
    public final void refreshFamily() {
        familyController.refreshFamily();
    }

    @Override
    public final void registerListener(RefreshResultCallback refreshResultCallback) {
        deviceController.registerListener(refreshResultCallback);
    }

    @Override
    public final void removeFamilyMember(String memberId) {
        familyController.removeFamilyMember(memberId);
    }

    @Override
    public final void removeGateway(String deviceID) {
        deviceController.removeGateway(deviceID);
    }

    @Override
    public final void removeLock(String did) {
        deviceController.removeLock(did);
    }

    @Override
    public final void requestFamilyMembers(ResultCallback<Object, String> resultCallback) {
        familyController.requestFamilyMembers(resultCallback);
    }
}
