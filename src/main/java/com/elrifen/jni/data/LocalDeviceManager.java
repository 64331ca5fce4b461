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

/**
 * Device store backed by the static lists in AgreementSettings; getters return those lists
 * themselves, not copies.
 */
public final class LocalDeviceManager extends DeviceListSync {
    public static volatile LocalDeviceManager instance;

    @Override
    public final void clearAll() {
        AgreementSettings.deviceList.clear();
        AgreementSettings.doorLocks.clear();
        AgreementSettings.wifiLocks.clear();
        AgreementSettings.gateways.clear();
        // Called only to make sure the configurations are set up before they are read below.
        AutoUnlockManager.getInstance();
        AutoUnlockManager autoUnlockManager = AutoUnlockManager.getInstance();
        autoUnlockManager.trace("### clearGeofences ...");
        // With no configurations there are no geofences to drop, so monitoring is left as it is.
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
        return AgreementSettings.gateways;
    }

    @Override
    public final List<Gateway> getGatewaysByMaster(String str) {
        ArrayList arrayList = new ArrayList();
        // Masters with no matching gateway in the local list are skipped, so the result can be
        // shorter than the master list.
        for (DeviceBean deviceId : AgreementSettings.deviceList.getAssignableMasters(str)) {
            Gateway gatewayByDeviceId = getGateway(deviceId.getDeviceID());
            if (gatewayByDeviceId != null) {
                arrayList.add(gatewayByDeviceId);
            }
        }
        return arrayList;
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
    public final void removeGateway(String str) {
        // The type is fixed to GATEWAY, so only the GATEWAY branch below ever runs.
        DeviceType deviceType = DeviceType.GATEWAY;
        // Null or empty ids are ignored.
        if (!TextUtils.isEmpty(str)) {
            try {
                Iterator it;
                switch (deviceType) {
                    case DOOR_LOCK:
                    case WIFI_LOCK:
                        it = AgreementSettings.doorLocks.iterator();
                        while (it.hasNext()) {
                            KdsLockBean next = (KdsLock) it.next();
                            if (next.getType() == deviceType && TextUtils.equals(next.getDeviceID(), str)) {
                                it.remove();
                                return;
                            }
                        }
                        it = AgreementSettings.wifiLocks.iterator();
                        while (it.hasNext()) {
                            KdsLockBean next2 = (KdsLock) it.next();
                            if (next2.getType() == deviceType && TextUtils.equals(next2.getDeviceID(), str)) {
                                it.remove();
                                return;
                            }
                        }
                        return;
                    case GATEWAY:
                        it = AgreementSettings.gateways.iterator();
                        while (it.hasNext()) {
                            CommonDevice next3 = (Gateway) it.next();
                            // Only the first gateway with this id is removed.
                            if (next3.getType() == deviceType && TextUtils.equals(next3.getDeviceID(), str)) {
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
    public final void removeLock(String str) {
        if (!TextUtils.isEmpty(str)) {
            // Unlike removeGateway, every match is removed, from both door and Wi-Fi lock lists.
            Iterator it = AgreementSettings.doorLocks.iterator();
            while (it.hasNext()) {
                if (str.equals(((KdsLock) it.next()).getDid())) {
                    it.remove();
                }
            }
            Iterator it2 = AgreementSettings.wifiLocks.iterator();
            while (it2.hasNext()) {
                if (str.equals(((KdsLock) it2.next()).getDid())) {
                    it2.remove();
                }
            }
        }
    }

    @Override
    public final KdsLock getLock(String str) {
        KdsLock lockByDid = getLockByDid(str);
        // Door locks are searched first; the Wi-Fi list is used only when no door lock matches.
        return lockByDid == null ? getWifiLock(str) : lockByDid;
    }

    @Override
    public final boolean hasWorkingLock() {
        for (KdsLock isWorking : AgreementSettings.doorLocks) {
            if (isWorking.isWorking()) {
                return true;
            }
        }
        for (KdsLock isWorking2 : AgreementSettings.wifiLocks) {
            if (isWorking2.isWorking()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Gateway getGateway(String str) {
        return (Gateway) getDevice(str, DeviceType.GATEWAY);
    }

    @Override
    public final KdsLock getWifiLock(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        for (KdsLock kdsLock : AgreementSettings.wifiLocks) {
            if (str.equals(kdsLock.getDid())) {
                return kdsLock;
            }
        }
        return null;
    }

    @Override
    public final KdsLock getLockByDid(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        for (KdsLock kdsLock : AgreementSettings.doorLocks) {
            if (str.equals(kdsLock.getDid())) {
                return kdsLock;
            }
        }
        return null;
    }
}
