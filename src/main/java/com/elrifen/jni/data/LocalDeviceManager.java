/*
 * Keeps the device store in static AgreementSettings lists (device list, door locks, Wi-Fi locks,
 * gateways) and reads and changes those lists in place. Lookups by did scan the door locks before
 * the Wi-Fi locks and return the first match. getGatewaysByMaster resolves the device list's
 * assignable masters into gateways. clearAll empties all four lists and then removes any saved
 * auto-unlock geofences.
 */
package com.elrifen.jni.data;

import android.text.TextUtils;

import com.elrifen.home.business.smartlock.AutoUnlockService;
import com.elrifen.home.model.CommonDevice;
import com.elrifen.home.model.DeviceBean;
import com.elrifen.home.model.DeviceType;
import com.elrifen.home.model.Gateway;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.KdsLockBean;
import com.elrifen.jni.data.AutoUnlockManager;
import com.elrifen.jni.state.AgreementSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class LocalDeviceManager extends DeviceListSync {
    public static volatile LocalDeviceManager instance;

    @Override
    public final void clearAll() {
        // The device lists are emptied first. The geofence step below runs whether or not those
        // lists held anything.
        AgreementSettings.deviceList.clear();
        AgreementSettings.doorLocks.clear();
        AgreementSettings.wifiLocks.clear();
        AgreementSettings.gateways.clear();
        AutoUnlockManager.getInstance();
        AutoUnlockManager autoUnlockManager = AutoUnlockManager.getInstance();
        autoUnlockManager.trace("### clearGeofences ...");
        // With no saved configs, nothing is stopped or saved, and only a warning is logged.
        if (AutoUnlockManager.getConfigCount() == 0) {
            autoUnlockManager.warn("### No configurations, clearGeofences success!");
        } else {
            // Monitoring stops before the geofences, which are the saved configs, are cleared.
            AutoUnlockService.stop();
            ConcurrentHashMap geofences = AutoUnlockManager.configs;
            // The shared geofence map is cleared and saved under its own lock
            synchronized (geofences) {
                geofences.clear();
                AutoUnlockManager.saveConfigs();
            }
            autoUnlockManager.trace("### clearGeofences success!");
        }
    }

    @Override
    public final List<Gateway> getGateways() {
        // Returns the shared list itself, so a caller that changes the list changes the store; the
        // same holds for getDoorLocks and getWifiLocks.
        return AgreementSettings.gateways;
    }

    @Override
    public final List<Gateway> getGatewaysByMaster(String deviceID) {
        // Builds a new list. Masters with no matching gateway are skipped, so the result can be
        // shorter than the master list, or empty.
        ArrayList gateways = new ArrayList();
        for (DeviceBean master : AgreementSettings.deviceList.getAssignableMasters(deviceID)) {
            Gateway gateway = getGateway(master.getDeviceID());
            if (gateway != null) {
                gateways.add(gateway);
            }
        }
        return gateways;
    }

    @Override
    public final List<KdsLock> getDoorLocks() {
        return AgreementSettings.doorLocks;
    }

    @Override
    public final List<KdsLock> getWifiLocks() {
        return AgreementSettings.wifiLocks;
    }

    @Override
    public final void removeGateway(String deviceID) {
        DeviceType deviceType = DeviceType.GATEWAY;
        // A null or empty id removes nothing, because TextUtils.isEmpty covers both cases.
        if (!TextUtils.isEmpty(deviceID)) {
            try {
                Iterator it;
                switch (deviceType) {
                    case DOOR_LOCK:
                    case WIFI_LOCK:
                        it = AgreementSettings.doorLocks.iterator();
                        while (it.hasNext()) {
                            KdsLockBean lock = (KdsLock) it.next();
                            if (lock.getType() == deviceType && TextUtils.equals(lock.getDeviceID(), deviceID)) {
                                it.remove();
                                return;
                            }
                        }
                        it = AgreementSettings.wifiLocks.iterator();
                        while (it.hasNext()) {
                            KdsLockBean lock = (KdsLock) it.next();
                            if (lock.getType() == deviceType && TextUtils.equals(lock.getDeviceID(), deviceID)) {
                                it.remove();
                                return;
                            }
                        }
                        return;
                    case GATEWAY:
                        // Removes only the first gateway whose type and id both match, then stops;
                        // a later duplicate would stay in the list.
                        it = AgreementSettings.gateways.iterator();
                        while (it.hasNext()) {
                            CommonDevice gateway = (Gateway) it.next();
                            if (gateway.getType() == deviceType && TextUtils.equals(gateway.getDeviceID(), deviceID)) {
                                it.remove();
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            } catch (Exception unused) {
            }

        }
    }

    @Override
    public final void removeLock(String did) {
        // Unlike removeGateway, every lock with a matching did is removed from both lists, not
        // only the first one.
        if (!TextUtils.isEmpty(did)) {
            Iterator it = AgreementSettings.doorLocks.iterator();
            while (it.hasNext()) {
                if (did.equals(((KdsLock) it.next()).getDid())) {
                    it.remove();
                }
            }
            Iterator it2 = AgreementSettings.wifiLocks.iterator();
            while (it2.hasNext()) {
                if (did.equals(((KdsLock) it2.next()).getDid())) {
                    it2.remove();
                }
            }
        }
    }

    @Override
    public final KdsLock getLock(String did) {
        // Searches door locks before Wi-Fi locks. Returns null when neither list holds did, which
        // includes a null or empty did.
        KdsLock lock = getLockByDid(did);
        return lock == null ? getWifiLock(did) : lock;
    }

    @Override
    public final boolean hasWorkingLock() {
        // Returns true at the first working lock, checking door locks first. Returns false when
        // both lists are empty.
        for (KdsLock kdsLock : AgreementSettings.doorLocks) {
            if (kdsLock.isWorking()) {
                return true;
            }
        }
        for (KdsLock kdsLock : AgreementSettings.wifiLocks) {
            if (kdsLock.isWorking()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Gateway getGateway(String deviceID) {
        // A non-null result from getDevice for GATEWAY must be a Gateway, or this cast throws
        // ClassCastException.
        return (Gateway) getDevice(deviceID, DeviceType.GATEWAY);
    }

    @Override
    public final KdsLock getWifiLock(String did) {
        // A null or empty did returns null without scanning; otherwise the first Wi-Fi lock with
        // an equal did is returned.
        if (TextUtils.isEmpty(did)) {
            return null;
        }
        for (KdsLock kdsLock : AgreementSettings.wifiLocks) {
            if (did.equals(kdsLock.getDid())) {
                return kdsLock;
            }
        }
        return null;
    }

    @Override
    public final KdsLock getLockByDid(String did) {
        // Same rule as getWifiLock, applied to the door-lock list only.
        if (TextUtils.isEmpty(did)) {
            return null;
        }
        for (KdsLock kdsLock : AgreementSettings.doorLocks) {
            if (did.equals(kdsLock.getDid())) {
                return kdsLock;
            }
        }
        return null;
    }
}
