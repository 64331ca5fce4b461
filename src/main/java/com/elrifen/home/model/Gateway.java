package com.elrifen.home.model;

import android.text.TextUtils;

import com.elrifen.home.R;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.event.DeviceDetailsEvent;
import com.elrifen.jni.event.DevicesChangedEvent;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.AppUtils;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Wi-Fi gateway that relays commands to the locks assigned to it. Status 2 means online; the
 * firmware version and Wi-Fi signal come from the gateway's base info. Gateways sort like locks.
 */
public class Gateway extends CommonDevice<Gateway> implements Comparable<Gateway> {
    public static final int STATUS_ONLINE = 2;

    private String firmwareVer;
    private int wifiSignal;
    private String tzName;
    private String tzDistrict;
    private boolean supportCloudTimeZone;
    private NewVersion newVersion;

    /**
     * A firmware the cloud offers for this gateway, as reported in its base info.
     */
    public static class NewVersion {
        private String version;
        private String noteURL;
        private int priority;

        public String getVersion() {
            return version;
        }

        public String getNoteURL() {
            return noteURL;
        }

        public int getPriority() {
            return priority;
        }
    }

    /**
     * Results of assigning a lock to this gateway or taking it off again.
     */
    public interface ISlaveManageCallback {
        void onAddSuccess(DeviceBean device);

        void onAddFailed(DeviceBean device, AlfredError error);

        void onDelSuccess(DeviceBean device);

        void onDelFailed(DeviceBean device, AlfredError error);
    }

    public Gateway(int status, boolean shared, DeviceBean device, DeviceGeneralBean deviceGeneral) {
        super(status, shared, device, deviceGeneral);
    }

    /**
     * By alias, then device ID, as locks are.
     */
    @Override
    public int compareTo(Gateway another) {
        int result = 0;
        if (!TextUtils.isEmpty(getAlias()) && !TextUtils.isEmpty(another.getAlias())) {
            result = getAlias().compareTo(another.getAlias());
        }
        return result != 0 ? result : getDeviceID().compareTo(another.getDeviceID());
    }

    /**
     * Asks the gateway server for the base info; the outcome is posted as a DeviceDetailsEvent.
     */
    @Override
    public boolean fetchDetails() {
        if (getDetailFlag() == 1) {
            return false;
        }
        setDetailFlag(1);
        DeviceDetailRequest request = new DeviceDetailRequest(getDeviceID(), getType(), getModel(), isShared(), "baseInfo");
        ApiHolder.deviceInfoApi.fetchDeviceInfos(Collections.singletonList(request), new ResponseHandler<DeviceInfosBean>() {
            @Override
            public void onFail(HttpFailure failure) {
                error("Gateway \"%s\" fetch details failed!(%d, \"%s\")", getDeviceID(), failure.code, failure.message);
                setDetailFlag(3);
                EventBus.getDefault().post(new DeviceDetailsEvent(getDeviceID()));
            }

            @Override
            public void onSucc(DeviceInfosBean data) {
                setDetailFlag(3);
                for (DeviceInfoBean info : data.getInfos()) {
                    Gateway baseInfo = info.getDetails().getBaseInfo(Gateway.class);
                    if (TextUtils.equals(info.getDeviceID(), getDeviceID()) && baseInfo != null) {
                        setDetails(baseInfo);
                        trace("Gateway \"%s\" got details!", getDeviceID());
                        break;
                    }
                }
                EventBus.getDefault().post(new DeviceDetailsEvent(getDeviceID()));
            }
        });
        return true;
    }

    @Override
    public void setDetails(Gateway details) {
        setDetailFlag(2);
        setStatus(details.getStatus());
        this.firmwareVer = details.firmwareVer;
        this.wifiSignal = details.wifiSignal;
        this.tzName = details.tzName;
        this.tzDistrict = details.tzDistrict;
        this.supportCloudTimeZone = details.supportCloudTimeZone;
        this.newVersion = details.newVersion;
    }

    /**
     * Assigns the lock to this gateway: the cloud binds it as a sub-device, then the local
     * device list records the new master.
     */
    public void addSlave(final DeviceBean device, final ISlaveManageCallback callback) {
        ApiHolder.apiClient.post("/v1/bind", slaveBody(device), new ResponseHandler<JsonObject>() {
            @Override
            public void onSucc(JsonObject data) {
                setMaster(device, getDeviceID());
                callback.onAddSuccess(device);
            }

            @Override
            public void onFail(HttpFailure failure) {
                error("Gateway \"%s\" add slave \"%s\" failed!(%d, \"%s\")", getDeviceID(), device.getDeviceID(), failure.code, failure.message);
                callback.onAddFailed(device, AlfredError.REQUEST_FAILED);
            }
        });
    }

    /**
     * Takes the lock off this gateway, in the cloud and then in the local device list.
     */
    public void delSlave(final DeviceBean device, final ISlaveManageCallback callback) {
        ApiHolder.apiClient.post("/v1/unbind", slaveBody(device), new ResponseHandler<JsonObject>() {
            @Override
            public void onSucc(JsonObject data) {
                setMaster(device, null);
                callback.onDelSuccess(device);
            }

            @Override
            public void onFail(HttpFailure failure) {
                error("Gateway \"%s\" delete slave \"%s\" failed!(%d, \"%s\")", getDeviceID(), device.getDeviceID(), failure.code, failure.message);
                callback.onDelFailed(device, AlfredError.REQUEST_FAILED);
            }
        });
    }

    private JSONObject slaveBody(DeviceBean device) {
        JSONObject body = new JSONObject();
        try {
            body.put("deviceId", getDeviceID());
            body.put("subDeviceId", device.getDeviceID());
        } catch (JSONException ignored) {
        }
        return body;
    }

    private static void setMaster(DeviceBean device, String masterID) {
        DeviceGeneralBean general = DeviceManagerFacade.getInstance().getDeviceList().getDeviceGeneral(device.getDeviceID());
        if (general != null) {
            general.setMaster(masterID);
        }
        EventBus.getDefault().post(new DevicesChangedEvent(true));
    }

    /**
     * IDs of the locks assigned to this gateway.
     */
    public List<String> getSlavesID() {
        List<String> slaves = new ArrayList<>();
        for (DeviceGeneralBean general : DeviceManagerFacade.getInstance().getDeviceList().getDeviceGenerals()) {
            if (TextUtils.equals(general.getMaster(), getDeviceID())) {
                slaves.add(general.getDeviceID());
            }
        }
        return slaves;
    }

    public String getTzName() {
        return tzName;
    }

    public String getTzDistrict() {
        return tzDistrict;
    }

    /**
     * Whether the gateway keeps its time zone as a cloud district (English name) rather than a
     * zone name.
     */
    public boolean isSupportCloudTimeZone() {
        return supportCloudTimeZone;
    }

    public boolean hasNewVersion() {
        return newVersion != null;
    }

    public NewVersion getNewVersion() {
        return newVersion;
    }

    public String getFirmwareVer() {
        return firmwareVer;
    }

    public AlfredGateway getGatewayModel() {
        return AlfredGateway.valueFrom(getModel());
    }

    public boolean isOnline() {
        return getStatus() == STATUS_ONLINE;
    }

    public String printStatus() {
        int stringId;
        switch (getDetailFlag()) {
            case 2:
                stringId = isOnline() ? R.string.gateway_status_online : R.string.gateway_status_offline;
                break;
            case 1:
                stringId = R.string.lock_status_fetching;
                break;
            case 0:
                stringId = R.string.lock_status_init;
                break;
            default:
                stringId = R.string.lock_status_abnormal;
                break;
        }
        return AppUtils.getString(stringId);
    }

    /**
     * How many locks are assigned to this gateway.
     */
    public String showSlaves() {
        int count = 0;
        for (DeviceGeneralBean general : DeviceManagerFacade.getInstance().getDeviceList().getDeviceGenerals()) {
            if (TextUtils.equals(general.getMaster(), getDeviceID())) {
                count++;
            }
        }
        return AppUtils.getString(R.string.gateway_subdevices_tmpl, count);
    }

    /**
     * Signal bars by dBm, as for locks: below -85 none, then one bar per 15 dB up to -55.
     */
    public int showWifiSignal() {
        if (!isOnline() || wifiSignal < -85) {
            return R.drawable.icon_signal_0;
        } else if (wifiSignal < -70) {
            return R.drawable.icon_signal_1;
        } else if (wifiSignal < -55) {
            return R.drawable.icon_signal_2;
        } else {
            return R.drawable.icon_signal_3;
        }
    }
}
