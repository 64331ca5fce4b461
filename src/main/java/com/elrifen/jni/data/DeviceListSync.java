/*
 * Keeps the shared device lists in AgreementSettings in step with the cloud. registerListener
 * posts a device-list request. RebuildThread turns the returned JSON into a DeviceListBean,
 * rebuilds gateway and lock objects through rebuildDeviceList, fetches each device's details, then
 * reports to the single pending rebuildCallback. refresh polls live status for devices already
 * built, grouping door locks under their gateway, and routes each returned entry to
 * updateGatewayStatus or updateSlaveStatus; for locks, both end in updateLockStatus. getDevice is
 * the lookup every step uses, and because all state lives in static lists, a rebuild replaces what
 * refresh and getDevice see.
 */
package com.elrifen.jni.data;

import android.text.TextUtils;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.model.AbstractDevice;
import com.elrifen.home.model.CommonDevice;
import com.elrifen.home.model.DeviceAssocStatus;
import com.elrifen.home.model.DeviceBean;
import com.elrifen.home.model.DeviceGeneralBean;
import com.elrifen.home.model.DeviceListBean;
import com.elrifen.home.model.DeviceStatus;
import com.elrifen.home.model.DeviceStatusRequest;
import com.elrifen.home.model.DeviceStatusResponse;
import com.elrifen.home.model.DeviceType;
import com.elrifen.home.model.DoorLockStatus;
import com.elrifen.home.model.Gateway;
import com.elrifen.home.model.GatewayStatus;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.RequestJsonObject;
import com.elrifen.home.model.SharedKey;
import com.elrifen.jni.async.ParamRunnable;
import com.elrifen.jni.async.ResultCallback;
import com.elrifen.jni.callback3.HttpResult;
import com.elrifen.jni.cloudapi.DeviceInfoApi;
import com.elrifen.jni.devicelist.RefreshResultCallback;
import org.greenrobot.eventbus.EventBus;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.state.AgreementSettings;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.event.DevicesChangedEvent;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * When the device list comes back empty, the rebuild thread casts this object to
 * LocalDeviceManager to clear it; a subclass of another type makes that cast throw, which the
 * thread then reports as a server-access failure.
 */
public abstract class DeviceListSync extends BaseTaskObject implements DeviceController {
    /**
     * Callback of the one fetch in progress; non-null means a fetch is running and
     * registerListener will not start another. clearCallbackTask and failCallbackTask each call it
     * once and reset it to null.
     */
    public ResultCallback<Void, String> rebuildCallback;

    /**
     * Static scratch lists shared by every instance. rebuildDeviceList clears them, fills them
     * with freshly built devices, copies them into the AgreementSettings lists and clears them
     * again, so they hold data only while a rebuild runs.
     */
    public static final class DeviceCache {
        public static final ArrayList gateways = new ArrayList();
        public static final ArrayList locks = new ArrayList();
        public static final ArrayList guestLocks = new ArrayList();
    }

    /**
     * Background worker that rebuilds all devices from a device-list JSON reply. Every outcome
     * ends by posting clearCallbackTask or failCallbackTask through BaseTaskObject.postTask, which
     * is how rebuildCallback learns the result.
     */
    public final class RebuildThread extends Thread {
        public final JsonObject rawJson;
        public RebuildThread(JsonObject jsonObject) {
            this.rawJson = jsonObject;
        }
        @Override // java.lang.Thread, java.lang.Runnable
        public final void run() {
            DeviceListBean deviceListBean;
            List<DeviceBean> devices;
            DeviceListSync.this.trace("Construct devices data ...");
            try {
                // A null bean and any exception from parsing or the rebuild fall to the catch,
                // which reports a generic server-access string rather than the exception text.
                deviceListBean = new Gson().fromJson(this.rawJson, DeviceListBean.class);
                if (deviceListBean == null) {
                    throw new Exception("Failed to convert to ALFRED data bean!");
                }
                devices = deviceListBean.getDevices();
                // An empty or missing device list wipes local devices and still counts as success,
                // skipping rebuild and detail fetching.
                if (devices == null || deviceListBean.getDevices().size() == 0) {
                    ((LocalDeviceManager) DeviceListSync.this).clearAll();
                    BaseTaskObject.postTask(DeviceListSync.this.clearCallbackTask);
                    return;
                }
                // The bean is stored first because rebuildDeviceList reads devices and general
                // data back from AgreementSettings.deviceList, not from this local variable.
                AgreementSettings.deviceList.rebuild(deviceListBean);
                DeviceListSync.this.rebuildDeviceList();
            } catch (Exception e) {
                // failCallbackTask is one shared instance, so its argument must be set just before
                // it is posted.
                ParamRunnable<String> paramRunnable = DeviceListSync.this.failCallbackTask;
                paramRunnable.argument = AppUtils.getString(R.string.error_server_access);
                BaseTaskObject.postTask(paramRunnable);
                return;
            }
            // Details are fetched only after rebuildDeviceList has swapped the new objects into
            // the shared lists, and success is posted only after every fetchDetails call has
            // returned.
            for (Gateway gateway : AgreementSettings.gateways) {
                gateway.fetchDetails();
            }
            for (KdsLock kdsLock : AgreementSettings.doorLocks) {
                kdsLock.fetchDetails();
            }
            for (KdsLock kdsLock : AgreementSettings.wifiLocks) {
                kdsLock.fetchDetails();
            }
            BaseTaskObject.postTask(DeviceListSync.this.clearCallbackTask);
        }
    }

    /**
     * Merges one polled lock status into kdsLock and returns whether anything changed. BLE signal
     * and signal time are copied first; the online-status switch then sets channel, status and
     * door sensor. Online status 2 copies lock and door-sensor status, 3 and 4 force status 3 or
     * 4, any other value forces status 1, and the forced cases reset the door sensor to -1.
     * Example: a lock at status 1 on channel 0 given online status 4 gets channel 2, status 4,
     * door sensor -1, and returns true.
     */
    public final boolean updateLockStatus(KdsLock kdsLock, DoorLockStatus doorLockStatus) {
        boolean changed;
        boolean signalChanged = kdsLock.getBleSignal() != doorLockStatus.getBleSignal();
        if (signalChanged) {
            kdsLock.setBleSignal(doorLockStatus.getBleSignal());
        }
        // changed starts from the signal comparison and becomes true if the signal time also
        // differs, so either difference alone counts as a change.
        if (kdsLock.getBleSignalTime() != doorLockStatus.getBleSignalTime()) {
            kdsLock.setBleSignalTime(doorLockStatus.getBleSignalTime());
            changed = true;
        } else {
            changed = signalChanged;
        }
        // A lock connected over BLE, or busy in a state other than 4, keeps its current state
        if (kdsLock.isBleConnected()) {
            return changed;
        }
        if (kdsLock.isWorking() && kdsLock.getStatus() != 4) {
            return changed;
        }
        switch (doorLockStatus.getOnlineStatus()) {
            case 2:
                if (kdsLock.getChannel() != 2) {
                    trace("# Lock \"%s\" channel change to WIFI", doorLockStatus.getDeviceID());
                    kdsLock.setChannel(2);
                    changed = true;
                }
                // A FACE_ID_MODULE sub-status reporting 4 forces the lock itself to 4 without
                // reading its lock or door-sensor fields; refresh adds that sub-request only for
                // Wi-Fi locks that have a module ID.
                for (DeviceStatus deviceStatus : doorLockStatus.getSubDevices(DeviceStatus.class)) {
                    if (deviceStatus.getDeviceType() == DeviceType.FACE_ID_MODULE && deviceStatus.getOnlineStatus() == 4) {
                        // Already at 4: return the channel result instead of true, so an unchanged
                        // lock does not trigger a list refresh.
                        if (kdsLock.getStatus() == 4) {
                            return changed;
                        }
                        trace("# Lock \"%s\" status change from %d to %d", doorLockStatus.getDeviceID(), Integer.valueOf(kdsLock.getStatus()), 4);
                        kdsLock.setStatus(4);
                        return true;
                    }
                }
                if (kdsLock.getStatus() != doorLockStatus.getLockStatus()) {
                    trace("# Lock \"%s\" status change from %d to %d", doorLockStatus.getDeviceID(), Integer.valueOf(kdsLock.getStatus()), Integer.valueOf(doorLockStatus.getLockStatus()));
                    kdsLock.setStatus(doorLockStatus.getLockStatus());
                    changed = true;
                }
                if (kdsLock.getDoorSensor() != doorLockStatus.getDoorsensorStatus()) {
                    trace("# Lock \"%s\" doorsenor status change from %d to %d", doorLockStatus.getDeviceID(), Integer.valueOf(kdsLock.getDoorSensor()), Integer.valueOf(doorLockStatus.getDoorsensorStatus()));
                    kdsLock.setDoorSensor(doorLockStatus.getDoorsensorStatus());
                    // Returning true here is correct even if changed was false, since the door
                    // sensor itself just changed.
                    return true;
                }
                return changed;
            case 3:
                if (kdsLock.getChannel() != 0) {
                    trace("# Lock \"%s\" channel change to NONE", doorLockStatus.getDeviceID());
                    kdsLock.setChannel(0);
                    changed = true;
                }
                // Returning early when the status already matches leaves the door sensor alone;
                // only a real transition clears it to -1.
                if (kdsLock.getStatus() == 3) {
                    return changed;
                }
                trace("# Lock \"%s\" status change from %d to %d", doorLockStatus.getDeviceID(), Integer.valueOf(kdsLock.getStatus()), 3);
                kdsLock.setStatus(3);
                kdsLock.setDoorSensor(-1);
                return true;
            case 4:
                if (kdsLock.getChannel() != 2) {
                    trace("# Lock \"%s\" channel change to WIFI", doorLockStatus.getDeviceID());
                    kdsLock.setChannel(2);
                    changed = true;
                }
                if (kdsLock.getStatus() == 4) {
                    return changed;
                }
                trace("# Lock \"%s\" status change from %d to %d", doorLockStatus.getDeviceID(), Integer.valueOf(kdsLock.getStatus()), 4);
                kdsLock.setStatus(4);
                kdsLock.setDoorSensor(-1);
                return true;
            // Every online status other than 2, 3 or 4 lands here, including the 1 that
            // updateGatewayStatus writes for locks behind an offline gateway.
            default:
                if (kdsLock.getChannel() != 0) {
                    trace("# Lock \"%s\" channel change to NONE", doorLockStatus.getDeviceID());
                    kdsLock.setChannel(0);
                    changed = true;
                }
                if (kdsLock.getStatus() == 1) {
                    return changed;
                }
                trace("# Lock \"%s\" status change from %d to %d", doorLockStatus.getDeviceID(), Integer.valueOf(kdsLock.getStatus()), 1);
                kdsLock.setStatus(1);
                kdsLock.setDoorSensor(-1);
                return true;
        }
    }

    /**
     * Looks up a gateway's sub-lock by ID as DOOR_LOCK and applies the status only when the lock's
     * detail flag is 2; unknown IDs and other flags are logged and count as unchanged.
     */
    public final boolean updateDoorLockStatus(DoorLockStatus doorLockStatus) {
        AbstractDevice device = getDevice(doorLockStatus.getDeviceID(), DeviceType.DOOR_LOCK);
        if (device == null) {
            error("# Illegal %s deviceID \"%s\"!!!", DeviceType.DOOR_LOCK.name(), doorLockStatus.getDeviceID());
            return false;
        } else if (device.getDetailFlag() != 2) {
            error("# Abnormal %s deviceID \"%s\"!!!", DeviceType.DOOR_LOCK.name(), doorLockStatus.getDeviceID());
            return false;
        } else {
            boolean changed = updateLockStatus((KdsLock) device, doorLockStatus);
            if (changed) {
                trace("# %s \"%s\" status is changed", DeviceType.DOOR_LOCK.name(), doorLockStatus.getDeviceID());
            }
            return changed;
        }
    }

    /**
     * Applies a status entry for a non-gateway device from refresh. Only WIFI_LOCK is handled;
     * other types return false. A null bean, a missing lock or a detail flag other than 2 throws
     * inside the try, and every exception, including Gson parse errors, becomes false, so one bad
     * entry never aborts the loop in refresh.
     */
    public final boolean updateSlaveStatus(DeviceType deviceType, JsonObject jsonObject) {
        KdsLock kdsLock;
        boolean changed;
        Gson gson = new Gson();
        try {
            switch (deviceType) {
                case WIFI_LOCK:
                    DoorLockStatus doorLockStatus = gson.fromJson(jsonObject, DoorLockStatus.class);
                    if (doorLockStatus == null) {
                        throw new IllegalArgumentException("Illegal DoorLockStatus json data!!!");
                    }
                    AbstractDevice device = getDevice(doorLockStatus.getDeviceID(), deviceType);
                    if (device == null) {
                        error("# Illegal %s deviceID \"%s\"!!!", deviceType.name(), doorLockStatus.getDeviceID());
                        kdsLock = null;
                    } else if (device.getDetailFlag() != 2) {
                        error("# Abnormal %s deviceID \"%s\"!!!", deviceType.name(), doorLockStatus.getDeviceID());
                        kdsLock = null;
                    } else {
                        kdsLock = (KdsLock) device;
                    }
                    if (kdsLock == null) {
                        throw new IllegalArgumentException("Illegal slave device!!!");
                    }
                    changed = updateLockStatus(kdsLock, doorLockStatus);
                    break;
                default:
                    changed = false;
                    break;
            }
            if (changed) {
                trace("# Slave %s status is changed", deviceType.name());
                return changed;
            }
            return changed;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Replaces the shared gateway and lock lists with new objects built from
     * AgreementSettings.deviceList. HOST and SLAVE gateways go to the gateway list, and their door
     * and Wi-Fi locks to the lock list; GUEST door locks are built with true as the second
     * constructor argument. New devices start at status 1, and existing objects found through
     * getDevice supply their old status where allowed. getDevice reads the lists being replaced,
     * so every object is built before any shared list is cleared.
     */
    public final void rebuildDeviceList() {
        DeviceCache.gateways.clear();
        DeviceCache.locks.clear();
        DeviceCache.guestLocks.clear();
        trace("Construct device list general data ...");
        for (DeviceBean deviceBean : AgreementSettings.deviceList.getDevices()) {
            switch (deviceBean.getAssocType()) {
                case HOST:
                case SLAVE:
                    DeviceGeneralBean deviceGeneral = AgreementSettings.deviceList.getDeviceGeneral(deviceBean.getDeviceID());
                    trace("Constructing host device \"%s\" (%s) general data ...", deviceBean.getDeviceID(), deviceBean.getDeviceType());
                    boolean added = false;
                    switch (deviceBean.getDeviceType()) {
                        case GATEWAY:
                            // The old gateway's status carries over, while a gateway not found
                            // starts at 1; the old object itself is dropped.
                            CommonDevice oldGateway = (CommonDevice) getDevice(deviceBean.getDeviceID(), deviceBean.getDeviceType());
                            DeviceCache.gateways.add(oldGateway == null ? new Gateway(1, false, deviceBean, deviceGeneral) : new Gateway(oldGateway.getStatus(), false, deviceBean, deviceGeneral));
                            added = true;
                            break;
                        case DOOR_LOCK:
                        case WIFI_LOCK:
                            KdsLock oldLock = (KdsLock) getDevice(deviceBean.getDeviceID(), deviceBean.getDeviceType());
                            KdsLock newLock = null;
                            switch (deviceBean.getDeviceType()) {
                                case DOOR_LOCK:
                                    // A door lock keeps its old status unless there was no old
                                    // lock or its old channel was 2 (traced as WIFI in
                                    // updateLockStatus); in both cases it starts at 1. Example:
                                    // old status 3 on channel 0 gives a new lock at status 3,
                                    // while old status 4 on channel 2 gives status 1.
                                    if (oldLock == null) {
                                        newLock = new KdsLock(1, false, deviceBean, deviceGeneral);
                                        break;
                                    } else if (oldLock.getChannel() == 2) {
                                        newLock = new KdsLock(1, false, deviceBean, deviceGeneral);
                                        break;
                                    } else {
                                        newLock = new KdsLock(oldLock.getStatus(), false, deviceBean, deviceGeneral);
                                        break;
                                    }
                                // Wi-Fi locks always restart at status 1 and wait for the next
                                // refresh to set their real status.
                                case WIFI_LOCK:
                                    newLock = new KdsLock(1, false, deviceBean, deviceGeneral);
                                    break;
                                default:
                                    warn("Unsupported lock type!");
                                    break;
                            }
                            if (newLock != null) {
                                DeviceCache.locks.add(newLock);
                                added = true;
                                break;
                            } else {
                                // With no lock built, continue moves straight to the next bean
                                // without logging its association status.
                                continue;
                            }
                        default:
                            error("Unsupported device type!!!");
                            break;
                    }
                    // Association status only changes the log line; abnormal devices are still
                    // added to the lists.
                    if (added) {
                        if (deviceBean.getAssocStatus() == DeviceAssocStatus.VALID) {
                            trace("Host device \"%s\" need more details", deviceBean.getDeviceID());
                            break;
                        } else {
                            warn("Host device \"%s\" is abnormal!", deviceBean.getDeviceID());
                            break;
                        }
                    } else {
                        break;
                    }
                case GUEST:
                    DeviceGeneralBean guestGeneral = AgreementSettings.deviceList.getDeviceGeneral(deviceBean.getDeviceID());
                    trace("Constructing guest device \"%s\" (%s) general data ...", deviceBean.getDeviceID(), deviceBean.getDeviceType());
                    boolean guestAdded = false;
                    switch (deviceBean.getDeviceType()) {
                        case DOOR_LOCK:
                            KdsLock oldGuestLock = (KdsLock) getDevice(deviceBean.getDeviceID(), deviceBean.getDeviceType());
                            // Same status rule as host door locks: keep the old status unless
                            // there was no old lock or its channel was 2.
                            DeviceCache.guestLocks.add(oldGuestLock == null ? new KdsLock(1, true, deviceBean, guestGeneral) : oldGuestLock.getChannel() == 2 ? new KdsLock(1, true, deviceBean, guestGeneral) : new KdsLock(oldGuestLock.getStatus(), true, deviceBean, guestGeneral));
                            guestAdded = true;
                            break;
                        default:
                            error("Unsupported device type!!!");
                            break;
                    }
                    if (guestAdded) {
                        if (deviceBean.getAssocStatus() == DeviceAssocStatus.VALID) {
                            trace("Guest device \"%s\" need more details", deviceBean.getDeviceID());
                            break;
                        } else {
                            warn("Guest device \"%s\" is abnormal!", deviceBean.getDeviceID());
                            break;
                        }
                    } else {
                        break;
                    }
                default:
                    warn("Device \"%s\" has an unknown association type!", deviceBean.getDeviceID());
                    break;
            }
        }
        // Each shared list is cleared and refilled in place, so any code holding the same list
        // reference sees the new contents; sorting uses the devices' natural ordering.
        List gateways = AgreementSettings.gateways;
        gateways.clear();
        gateways.addAll(DeviceCache.gateways);
        Collections.sort(gateways);
        List doorLocks = AgreementSettings.doorLocks;
        doorLocks.clear();
        doorLocks.addAll(DeviceCache.locks);
        Collections.sort(doorLocks);
        List wifiLocks = AgreementSettings.wifiLocks;
        wifiLocks.clear();
        // Guest locks fill AgreementSettings.wifiLocks, while host Wi-Fi locks sit in doorLocks
        // alongside door locks; getDevice searches both lists, so either placement is found.
        wifiLocks.addAll(DeviceCache.guestLocks);
        Collections.sort(wifiLocks);
        // Cleared again so the static cache holds no device objects between rebuilds.
        DeviceCache.gateways.clear();
        DeviceCache.locks.clear();
        DeviceCache.guestLocks.clear();
    }

    /**
     * Applies one gateway status from refresh and then its sub-lock statuses, returning true if
     * the gateway or any lock changed. The sub-locks are processed even when the gateway itself is
     * unknown or its detail flag is not 2.
     */
    public final boolean updateGatewayStatus(GatewayStatus gatewayStatus) {
        AbstractDevice device = getDevice(gatewayStatus.getDeviceID(), DeviceType.GATEWAY);
        boolean changed = false;
        if (device == null) {
            error("# Illegal %s deviceID \"%s\"!!", DeviceType.GATEWAY.name(), gatewayStatus.getDeviceID());
        } else if (device.getDetailFlag() != 2) {
            error("# Abnormal %s deviceID \"%s\"!!", DeviceType.GATEWAY.name(), gatewayStatus.getDeviceID());
        } else {
            Gateway gateway = (Gateway) device;
            // Only the online status is compared; a gateway whose status already matches leaves
            // changed false.
            if (gateway.getStatus() != gatewayStatus.getOnlineStatus()) {
                trace("# Gateway \"%s\" is %s now!", gatewayStatus.getDeviceID(), gatewayStatus.isOnline() ? "online" : "offline");
                gateway.setStatus(gatewayStatus.getOnlineStatus());
                changed = true;
            }
            if (changed) {
                trace("# %s \"%s\" status is changed", DeviceType.GATEWAY.name(), gatewayStatus.getDeviceID());
            }
        }
        if (changed) {
            trace("# Master device \"%s\" status is changed", gatewayStatus.getDeviceID());
        }
        // Example: a gateway entry that is not online, with two locks at status 4, has both
        // entries rewritten to online status 1 and lock status 1, so updateLockStatus moves each
        // lock to channel 0 and status 1 and returns true.
        boolean isOnline = gatewayStatus.isOnline();
        Iterator<DoorLockStatus> it = gatewayStatus.getSubDevices(DoorLockStatus.class).iterator();
        if (isOnline) {
            while (it.hasNext()) {
                // Every lock is visited and the results are OR-ed into changed, so an early change
                // never stops later locks from updating.
                if (updateDoorLockStatus(it.next())) {
                    changed = true;
                }
            }
        } else {
            // An offline gateway reports all of its locks offline as well
            while (it.hasNext()) {
                DoorLockStatus lockStatus = it.next();
                lockStatus.setOnlineStatus(1);
                lockStatus.setLockStatus(1);
                if (updateDoorLockStatus(lockStatus)) {
                    changed = true;
                }
            }
        }
        return changed;
    }

    @Override // com.elrifen.jni.data.DeviceController
    public final void registerListener(RefreshResultCallback refreshResultCallback) {
        if (this.rebuildCallback != null) {
            error("rebuildCallback is running now!");
            refreshResultCallback.onSucc(null);
            return;
        }
        this.rebuildCallback = refreshResultCallback;
        trace("Fetching device list ...");
        // The POST has a null body and is identified only by its path.
        ApiHolder.asyncClient.asyncPost("/v2/device-list", null, new DeviceCallback(this));
    }

    @Override // com.elrifen.jni.data.DeviceController
    public final void refresh() {
        ArrayList<DeviceStatusRequest> requests = new ArrayList<>();
        for (DeviceGeneralBean deviceGeneralBean : AgreementSettings.deviceList.getDeviceGenerals()) {
            boolean grouped = false;
            switch (deviceGeneralBean.getDeviceType()) {
                case WIFI_LOCK:
                    KdsLock kdsLock = (KdsLock) getDevice(deviceGeneralBean.getDeviceID(), deviceGeneralBean.getDeviceType());
                    if (kdsLock != null && kdsLock.getDetailFlag() == 2) {
                        if (!TextUtils.isEmpty(kdsLock.getExt().getModuleID())) {
                            // The nested FACE_ID_MODULE request is what later lets
                            // updateLockStatus force the lock to status 4 from the module's
                            // reported status.
                            requests.add(new DeviceStatusRequest(deviceGeneralBean.getDeviceID(), deviceGeneralBean.getDeviceType(), Collections.singletonList(new DeviceStatusRequest(kdsLock.getExt().getModuleID(), DeviceType.FACE_ID_MODULE))));
                            grouped = true;
                            break;
                        } else {
                            requests.add(new DeviceStatusRequest(deviceGeneralBean.getDeviceID(), deviceGeneralBean.getDeviceType()));
                            break;
                        }
                    }
                    break;
                case DOOR_LOCK:
                    // A door lock without a master ID is never polled.
                    if (!TextUtils.isEmpty(deviceGeneralBean.getMaster())) {
                        DeviceBean device = AgreementSettings.deviceList.getDevice(deviceGeneralBean.getDeviceID());
                        AbstractDevice abstractDevice = device == null ? null : getDevice(deviceGeneralBean.getDeviceID(), device.getDeviceType());
                        // Polling needs a built object with detail flag 2. A shared door lock also
                        // needs the user to be its shared master, holding a key with state 2 that
                        // is enabled; locks that are not shared skip these checks.
                        boolean skip = abstractDevice == null || abstractDevice.getDetailFlag() != 2;
                        if (!skip && device.getDeviceType() == DeviceType.DOOR_LOCK) {
                            KdsLock doorLock = (KdsLock) abstractDevice;
                            if (doorLock.isShared()) {
                                if (!doorLock.getExt().isSharedMaster()) {
                                    skip = true;
                                } else {
                                    SharedKey sharedKey = doorLock.getExt().getSharedKey();
                                    if (sharedKey == null || sharedKey.getState() != 2 || !sharedKey.isEnable()) {
                                        skip = true;
                                    }
                                }
                            }
                        }
                        if (skip) {
                            break;
                        } else {
                            // Group locks under the request of their gateway
                            Iterator it = requests.iterator();
                            // The search is linear over every request built so far, which includes
                            // Wi-Fi lock requests keyed by their own lock ID.
                            while (it.hasNext()) {
                                DeviceStatusRequest deviceStatusRequest = (DeviceStatusRequest) it.next();
                                if (TextUtils.equals(deviceStatusRequest.getDeviceID(), deviceGeneralBean.getMaster())) {
                                    deviceStatusRequest.getSubDevices().add(new DeviceStatusRequest(deviceGeneralBean.getDeviceID(), deviceGeneralBean.getDeviceType()));
                                    grouped = true;
                                    break;
                                }
                            }
                            // The first lock seen for a master creates its GATEWAY request with a
                            // mutable sub-list, so later locks with the same master can be
                            // appended to it.
                            if (!grouped) {
                                ArrayList<DeviceStatusRequest> subDevices = new ArrayList<>();
                                subDevices.add(new DeviceStatusRequest(deviceGeneralBean.getDeviceID(), deviceGeneralBean.getDeviceType()));
                                requests.add(new DeviceStatusRequest(deviceGeneralBean.getMaster(), DeviceType.GATEWAY, subDevices));
                                break;
                            } else {
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                default:
                    break;
            }
        }
        // Nothing to poll means no network call and no event.
        if (requests.size() == 0) {
            return;
        }
        // The request list is sent under the devs key, converted by
        // DeviceInfoApi.buildDeviceStatusArray.
        HttpResult result = ApiHolder.syncClient.postForResult("/v2/devstatus", new RequestJsonObject().add("devs", DeviceInfoApi.buildDeviceStatusArray(requests)), DeviceStatusResponse.class);
        String message;
        if (!result.success) {
            message = "checkDevicesStatus failed!!!";
        } else if (result.data != null && ((DeviceStatusResponse) result.data).getDevices() != null) {
            boolean anyChanged = false;
            for (JsonObject jsonObject : ((DeviceStatusResponse) result.data).getDevices()) {
                // Entries are dispatched by their integer deviceType field; entries without it,
                // with an UNKNOWN type, or that throw while parsing are skipped without a log.
                JsonElement jsonElement = jsonObject.get("deviceType");
                boolean changed = false;
                if (jsonElement != null) {
                    try {
                        DeviceType deviceType = DeviceType.valueFrom(jsonElement.getAsInt());
                        if (deviceType != DeviceType.UNKNOWN) {
                            if (deviceType == DeviceType.GATEWAY) {
                                // Gateway entries go to updateGatewayStatus, which also applies
                                // their nested lock statuses; all other types go to
                                // updateSlaveStatus.
                                if (updateGatewayStatus(new Gson().fromJson(jsonObject, GatewayStatus.class))) {
                                    changed = true;
                                }
                            } else if (updateSlaveStatus(deviceType, jsonObject)) {
                                changed = true;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                if (changed) {
                    anyChanged = true;
                }
            }
            // One event is posted for the whole reply, however many devices changed.
            if (anyChanged) {
                trace("Device status changed, will refresh homepage device list ...");
                EventBus.getDefault().post(new DevicesChangedEvent(false));
                return;
            }
            return;
        } else {
            message = "checkDevicesStatus with illegal response!!!";
        }
        error(message);
    }

    @Override // com.elrifen.jni.data.DeviceController
    public final AbstractDevice getDevice(String deviceID, DeviceType deviceType) {
        if (TextUtils.isEmpty(deviceID)) {
            return null;
        }
        try {
            switch (deviceType) {
                case GATEWAY:
                    Iterator<Gateway> it = AgreementSettings.gateways.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            CommonDevice next = it.next();
                            if (next.getType() == deviceType && TextUtils.equals(next.getDeviceID(), deviceID)) {
                                return next;
                            }
                        } else {
                            return null;
                        }
                    }
                case DOOR_LOCK:
                case WIFI_LOCK:
                    Iterator<KdsLock> it2 = AgreementSettings.doorLocks.iterator();
                    while (true) {
                        if (it2.hasNext()) {
                            KdsLock next2 = it2.next();
                            if (next2.getType() == deviceType && TextUtils.equals(next2.getDeviceID(), deviceID)) {
                                return next2;
                            }
                        } else {
                            Iterator<KdsLock> it3 = AgreementSettings.wifiLocks.iterator();
                            while (true) {
                                if (it3.hasNext()) {
                                    KdsLock next3 = it3.next();
                                    if (next3.getType() == deviceType && TextUtils.equals(next3.getDeviceID(), deviceID)) {
                                        return next3;
                                    }
                                } else {
                                    return null;
                                }
                            }
                        }
                    }
                default:
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override // com.elrifen.jni.data.DeviceController
    public final DeviceListBean getDeviceList() {
        return AgreementSettings.deviceList;
    }

    /**
     * Reports success to the pending callback, if any, and clears the field so registerListener
     * can start the next fetch; posted after a full rebuild or an empty device list.
     */
    public final Runnable clearCallbackTask = new Runnable() {
        @Override // java.lang.Runnable
        public final void run() {
            if (DeviceListSync.this.rebuildCallback != null) {
                DeviceListSync.this.rebuildCallback.onSucc(null);
                DeviceListSync.this.rebuildCallback = null;
            }
        }
    };
    /**
     * Reports failure with the message placed in its argument before posting, then clears the
     * field so a new fetch can start.
     */
    public final ParamRunnable<String> failCallbackTask = new ParamRunnable<String>() {
        @Override // com.elrifen.jni.async.ParamRunnable
        public final void execute(String message) {
            if (DeviceListSync.this.rebuildCallback != null) {
                DeviceListSync.this.rebuildCallback.onFail(message);
                DeviceListSync.this.rebuildCallback = null;
            }
        }
    };
}
