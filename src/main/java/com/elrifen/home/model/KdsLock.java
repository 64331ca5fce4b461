/*
 * Models one door lock and joins three sources of state: server details, live Bluetooth or Wi-Fi
 * data, and the display text and icons derived from both. fetchDetails posts to "/v3/dev/detail"
 * and hands the matching reply to setDetails, which parses the ext and caps JSON strings with
 * Gson. The detail flag records progress: 1 while fetching and 3 after a failure, and readers such
 * as isAutoUnlockEnable and printStatus treat 2 as "details ready". Raw Bluetooth frames go
 * through setBaseInfo and setParameterInfo, which overwrite ext and return only the changed fields
 * for upload. Many methods dereference ext with no null check, so it must be set first, either by
 * setDetails or by the Bluetooth constructor.
 */
package com.elrifen.home.model;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.elrifen.home.R;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.async.ResultCallback;
import com.elrifen.jni.data.DeviceManagerFacade;
import org.greenrobot.eventbus.EventBus;
import com.elrifen.jni.common.ByteUtils;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.ModelImageLoader;
import com.elrifen.autounlock.LockInfo;
import com.elrifen.jni.event.DeviceDetailsEvent;
import com.elrifen.library.model.ModelAbilityDB;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Natural ordering sorts by alias and then by device ID (see compareTo), so it can disagree with
 * equals inherited from the bean.
 */
public class KdsLock extends KdsLockBean implements Comparable<KdsLock> {
    private final static String TAG = "KdsLock";
    /**
     * Selectors for how an operation is routed; OPERATION_WIFI is derived as 2, one past
     * Bluetooth.
     */
    public static final int OPERATION_AUTO_SELECT = 0;
    public static final int OPERATION_BLUETOOTH = 1;
    public static final int OPERATION_WIFI = OPERATION_BLUETOOTH + 1;
    /**
     * Values for the channel field. Code here only compares against CHANNEL_WIFI, so any other
     * value is shown as Bluetooth by printChannel and showChannelIcon.
     */
    public static final int CHANNEL_NONE = 0;
    public static final int CHANNEL_BLUETOOTH = 1;
    public static final int CHANNEL_WIFI = 2;
    public static final int OPERATION_COOLDOWN = 6000;
    /**
     * Values returned by getStatus and mapped by printNormalStatus; any unknown value is treated
     * like STATUS_OFFLINE there.
     */
    public static final int STATUS_OFFLINE = 1;
    public static final int STATUS_UNLOCKED = 2;
    public static final int STATUS_LOCKED = 3;
    public static final int STATUS_CONNECTING = 4;
    public static final int STATUS_OPENING = 5;
    public static final int STATUS_CLOSING = 6;

    private static final long serialVersionUID = 9107333485909328178L;

    /**
     * Set only by the Bluetooth constructor and null for server-built locks, which is why isBound
     * checks it.
     */
    private BleDevice bleDevice;
    /**
     * Replaced as a whole by setDetails with whatever Gson parses, so it becomes null when the ext
     * value is null.
     */
    private ExtKdsLock ext = null;
    private KdsLockCapabilities capabilities = null;
    /**
     * lockFunctions and lockStates are rebuilt from Bluetooth frames by setBaseInfo and cleared by
     * setDetails. isSupportAccessCard and isSupportFingerprint fall back to lockFunctions only
     * when capabilities is null.
     */
    private AlfredLockFunctions lockFunctions = null;
    private AlfredLockStates lockStates = null;
    /**
     * Either null or five slots indexed by schedule ID; see setLocalKeySchedules.
     */
    private KdsLockKey[] localKeySchedules;

    private int channel = CHANNEL_NONE;
    /**
     * Received signal strength in dBm; printBleSignal treats only negative values as real
     * readings.
     */
    private int bleSignal;
    /**
     * Wall-clock epoch milliseconds, formatted as a Date. lastOperation below is instead on the
     * elapsedRealtime clock.
     */
    private long bleSignalTime;
    private long lastOperation; // milliseconds
    /**
     * -1 means no door-sensor reading. 0 and 1 are the raw sensor values that showDoorSensor and
     * getDoorSensorColorRes match against the lock status.
     */
    private int doorsensor = -1;
    private boolean newVersion;
    private boolean fetchedNewVersion;

    public KdsLock(int type, boolean shared, DeviceBean device, DeviceGeneralBean deviceGeneral) {
        super(type, shared, device, deviceGeneral);
    }

    /**
     * Static accessors so the anonymous response handler in fetchDetails can reach the private
     * fields of the enclosing lock.
     */
    public static KdsLockCapabilities getCapabilitiesOf(KdsLock lock) {
        return lock.capabilities;
    }

    public static ExtKdsLock getExtOf(KdsLock lock) {
        return lock.ext;
    }


    /**
     * Builds a lock from a scanned Bluetooth device as type 1 and not shared, with a random UUID
     * as did, so each instance gets a new local identifier. setDetails runs first and may fill ext
     * from the device's JSON. The null check then supplies an empty ext when parsing gave none,
     * before the name, time zone and platform are written into it.
     */
    public KdsLock(BleDevice bleDevice) {
        super(1, false);
        this.bleDevice = bleDevice;
        setDetails(bleDevice.getDevice());
        setDid(UUID.randomUUID().toString());
        if (ext == null) {
            ext = new ExtKdsLock();
        }
        ext.setBluetoothName(bleDevice.getName());
        ext.setTimeZone(TimeZone.getDefault().getID());
        ext.setPlatform(bleDevice.getPlatform());
    }

    public void bleDisconnected() {
        // Disconnects through the shared lock controller without passing this lock's did.
        ApiHolder.lockController.disconnect();
    }

    @Override
    public int compareTo(KdsLock another) {
        // Aliases are compared only when both are non-empty. For example "Back" vs "Front" gives a
        // negative result. An empty alias on either side, or equal aliases, falls through to the
        // device ID; if both steps are skipped the locks compare as equal (0).
        int result = 0;
        if (!TextUtils.isEmpty(getAlias()) && !TextUtils.isEmpty(another.getAlias())) {
            result = getAlias().compareTo(another.getAlias());
        }
        if (result == 0 && !TextUtils.isEmpty(getDeviceID()) && !TextUtils.isEmpty(another.getDeviceID())) {
            result = getDeviceID().compareTo(another.getDeviceID());
        }
        return result;
    }

    @Override
    public boolean fetchDetails() {
        // detail flag 1: fetching in progress
        if (getDetailFlag() == 1) {
            AppUtils.format("\"%s\" is fetching now!", getDeviceID());
            // Returns false so the caller knows no request was sent this time.
            return false;
        }
        // Set before the request goes out, so any further call returns early until a handler or
        // setDetails moves the flag off 1.
        setDetailFlag(1);
        // One-element request list that is turned into the JSON body below.
        final List<DeviceDetailRequest> deviceDetailRequestList = Collections.singletonList(new DeviceDetailRequest(getDeviceID(), getType(), getModel(), isShared()));
        ResponseHandler<List<KdsLockBean>> handler = new ResponseHandler<List<KdsLockBean>>() {
            @Override
            public void onFail(HttpFailure failure) {
                // On failure the flag goes to 3 and the event is still posted, so listeners are
                // notified on every outcome.
                error("%s door lock \"%s\" fetch details failed!(%d, \"%s\")", showShared(), getDeviceID(), failure.code, failure.message);
                setDetailFlag(3);
                EventBus.getDefault().post(new DeviceDetailsEvent(getDeviceID()));
            }

            @Override
            public void onSucc(List<KdsLockBean> beans) {
                // Only the first bean whose device ID matches is applied; the return below skips
                // the rest and the not-found branch.
                for (KdsLockBean doorlock : beans) {
                    if (doorlock.getDeviceID().equals(getDeviceID())) {
                        setDetails(doorlock);
                        // Details count as complete only when both ext and capabilities parsed to
                        // non-null; keys are sorted only then.
                        if (getExtOf(KdsLock.this) != null && KdsLock.getCapabilitiesOf(KdsLock.this) != null) {
                            getExtOf(KdsLock.this).sortKeys();
                            trace("%s door lock \"%s\" got details!", showShared(), getDeviceID());
                            EventBus.getDefault().post(new DeviceDetailsEvent(getDeviceID()));
                        } else {
                            warn("%s door lock \"%s\" without legal ext data!", showShared(), getDeviceID());
                            error("%s door lock \"%s\" fetch details failed!(details data missing)", showShared(), getDeviceID());
                            setDetailFlag(3);
                            EventBus.getDefault().post(new DeviceDetailsEvent(getDeviceID()));
                        }
                        return;
                    }
                }
                // Reached when the reply held no bean for this device, including an empty list.
                error("%s door lock \"%s\" fetch details failed!(details data missing)", showShared(), getDeviceID());
                setDetailFlag(3);
                EventBus.getDefault().post(new DeviceDetailsEvent(getDeviceID()));
            }
        };
        // Body takes the form {"devs":[{"deviceid":id,"isshare":0 or 1}]}.
        JSONObject params = new JSONObject();
        try {
            JSONArray devs = new JSONArray();
            for (DeviceDetailRequest request : deviceDetailRequestList) {
                JSONObject dev = new JSONObject();
                dev.put("deviceid", request.getDeviceID());
                dev.put("isshare", request.isShare() ? 1 : 0);
                devs.put(dev);
            }
            params.put("devs", devs);
        } catch (JSONException e) {
            // the request is sent with whatever was built so far
        }
        // True means the request was dispatched; the outcome arrives later through the handler and
        // a DeviceDetailsEvent.
        ApiHolder.apiClient.post("/v3/dev/detail", params, handler);
        return true;
    }

    public AutoUnlockConfig getAutoUnlockConfig() {
        // Delegates to the four-argument overload with every value taken from ext.
        return getAutoUnlockConfig(ext.getLatitude(), ext.getLongitude(), ext.getAutoUnlockRadius(), ext.getAutoUnlockTimeout());
    }

    public LockInfo getBleLock() {
        return new LockInfo(this);
    }

    /**
     * Resolution order: the lock's own update model, then the local model-ability DB entry for
     * (develop model, model), then the plain model. For example, with no update model and no DB
     * entry it logs a warning and returns getModel().
     */
    public String getRequestUpdateModel() {
        if (!TextUtils.isEmpty(getUpdateModel())) {
            return getUpdateModel();
        }
        final String developModel = getDevelopModel();
        String model = getModel();
        final ModelAbilityDB modelAbility = ModelImageLoader.logger.findByModel(developModel, model);
        if (modelAbility == null) {
            ModelImageLoader.logger.warn("Missing data of {\"%s\", \"%s\"} in local DB!", developModel, model);
        } else if (TextUtils.isEmpty(modelAbility.getUpdateModel())) {
            ModelImageLoader.logger.warn("{\"%s\", \"%s\"} without any legal update model!", developModel, model);
        } else {
            return modelAbility.getUpdateModel();
        }
        return model;
    }

    public boolean isBleConnected() {
        // Reachability is decided by the controller, keyed by the local did rather than the device
        // ID.
        return ApiHolder.lockController.isLockReachable(getDid());
    }

    public boolean isSupportLanguage() {
        if (capabilities == null) {
            return false;
        }
        Capability<String> capability = capabilities.getLanguage();
        return capability != null && capability.isSupport();
    }

    public String printChannelText() {
        // Fills the template with the channel name and the status action text; that text is empty
        // for Wi-Fi locks and for offline or connecting states.
        return AppUtils.getString(R.string.lock_channel_status_tmpl, this.printChannel(), this.printChannelStatus(this.getStatus()));
    }

    @Override
    public void setDetails(final KdsLockBean deviceLock) {
        // The bean fields are applied first, then the ext and caps JSON are parsed from the same
        // bean.
        super.setDetails(deviceLock);
        try {
            Gson gson = new Gson();
            this.ext = gson.fromJson(deviceLock.getExtValue(), ExtKdsLock.class);
            this.capabilities = gson.fromJson(deviceLock.getCapsValue(), KdsLockCapabilities.class);
            // Clearing these drops Bluetooth-derived flags from before, so support checks use the
            // new capabilities.
            this.lockFunctions = null;
            this.lockStates = null;
        } catch (JsonSyntaxException e) {
            // The two parses are not atomic. If caps is malformed, ext already holds the new value
            // while capabilities keeps the old one; if ext is malformed, neither changes. Either
            // way the flag becomes 3.
            setDetailFlag(3);
        }
    }

    /**
     * Refuses with INTERNAL_ERROR unless details are ready (flag 2). The callback may be null.
     * Local values are changed before the request and are not restored if it fails.
     */
    public void updateAutoUnlockConfig(boolean enabled, AutoUnlockConfig autoUnlockConfig, final ResultCallback<Void, String> callback) {
        if (getDetailFlag() != 2) {
            if (callback != null) {
                callback.onFail(AlfredError.INTERNAL_ERROR.toDescription());
            }
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // Shared locks can change only the enable flag, through the share record's kid;
        // autoUnlockConfig is ignored on this path.
        if (this.isShared()) {
            SharedKey sharedKey = ext.getSharedKey();
            if (sharedKey.isAutoUnlockEnable() != enabled) {
                sharedKey.setAutoUnlockEnable(enabled);
                map.putAll(SharedKey.convertAutoUnlockEnable(enabled));
            }
            // An empty map means nothing changed, and success is reported at once without a
            // network call.
            if (map.size() != 0) {
                ApiHolder.deviceShareApi.updateShare(sharedKey.getKid(), map, new ResponseHandler<SharedKey>() {
                    @Override
                    public void onFail(HttpFailure failure) {
                        if (callback != null) {
                            callback.onFail(failure.message);
                        }
                    }

                    @Override
                    public void onSucc(SharedKey item) {
                        if (callback != null) {
                            callback.onSucc(null);
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onSucc(null);
                }
            }
        } else {
            // Owner path: each field is compared and only changed ones are added. For example, if
            // only the radius goes from 100 to 200, the map holds just the radius entries. Doubles
            // are compared with exact !=.
            if (ext.isAutoUnlockEnable() != enabled) {
                ext.setAutoUnlockEnable(enabled);
                map.putAll(ExtKdsLock.convertAutoUnlockEnable(enabled));
            }
            if (autoUnlockConfig != null && ext.getLatitude() != autoUnlockConfig.getLatitude()) {
                ext.setLatitude(autoUnlockConfig.getLatitude());
                map.putAll(ExtKdsLock.convertLatitude(autoUnlockConfig.getLatitude()));
            }
            if (autoUnlockConfig != null && ext.getLongitude() != autoUnlockConfig.getLongitude()) {
                ext.setLongitude(autoUnlockConfig.getLongitude());
                map.putAll(ExtKdsLock.convertLongitude(autoUnlockConfig.getLongitude()));
            }
            if (autoUnlockConfig != null && ext.getAutoUnlockRadius() != autoUnlockConfig.getRadius()) {
                ext.setAutoUnlockRadius(autoUnlockConfig.getRadius());
                map.putAll(ExtKdsLock.convertAutoUnlockRadius(autoUnlockConfig.getRadius()));
            }
            if (autoUnlockConfig != null && ext.getAutoUnlockTimeout() != autoUnlockConfig.getTimeout()) {
                ext.setAutoUnlockTimeout(autoUnlockConfig.getTimeout());
                map.putAll(ExtKdsLock.convertAutoUnlockTimeout(autoUnlockConfig.getTimeout()));
            }
            if (map.size() != 0) {
                ApiHolder.deviceShareApi.postInfo(getDid(), map, new ResponseHandler<JsonObject>() {
                    @Override
                    public void onFail(HttpFailure failure) {
                        if (callback != null) {
                            callback.onFail(failure.message);
                        }
                    }

                    @Override
                    public void onSucc(JsonObject item) {
                        if (callback != null) {
                            callback.onSucc(null);
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onSucc(null);
                }
            }
        }
    }

    public AutoUnlockConfig getAutoUnlockConfig(double latitude, double longitude, int radius) {
        // Overload that keeps the stored timeout.
        return getAutoUnlockConfig(latitude, longitude, radius, ext.getAutoUnlockTimeout());
    }

    public boolean isSupportLanguage(String value) {
        if (capabilities == null) {
            return false;
        }
        Capability<String> capability = capabilities.getLanguage();
        // The value must also appear in the capability's ranges list, for example a language code
        // that the lock reports.
        return capability != null && capability.isSupport() && capability.getRanges().contains(value);
    }

    public String printChannelText(int status) {
        return AppUtils.getString(R.string.lock_channel_status_tmpl, printChannel(), printChannelStatus(status));
    }

    /**
     * Builds a snapshot for auto-unlock from the arguments plus identity and credentials. The
     * alias comes from the shared key when shared and from ext's name otherwise, so ext, and the
     * shared key when shared, must be present.
     */
    public AutoUnlockConfig getAutoUnlockConfig(double latitude, double longitude, int radius, int timeout) {
        AutoUnlockConfig autoUnlockConfig = new AutoUnlockConfig();
        autoUnlockConfig.setLatitude(latitude);
        autoUnlockConfig.setLongitude(longitude);
        autoUnlockConfig.setRadius(radius);
        autoUnlockConfig.setTimeout(timeout);

        autoUnlockConfig.setDid(getDid());
        autoUnlockConfig.setDeviceID(getDeviceID());

        autoUnlockConfig.setShared(this.isShared());
        autoUnlockConfig.setModel(getModel());

        autoUnlockConfig.setMac(getMac());
        autoUnlockConfig.setAlias(this.isShared() ? ext.getSharedKey().getAlias() : ext.getName());
        autoUnlockConfig.setSystemID(ext.getSystemID());

        autoUnlockConfig.setPassword1(ext.getPassword1());
        autoUnlockConfig.setPassword2(ext.getPassword2());

        return autoUnlockConfig;
    }

    public AutoUnlockConfig getAutoUnlockConfig(int timeout) {
        // Overload that keeps the stored location and radius but replaces the timeout.
        return getAutoUnlockConfig(ext.getLatitude(), ext.getLongitude(), ext.getAutoUnlockRadius(), timeout);
    }

    /**
     * Labels name the available action, not the state: STATUS_LOCKED maps to the unlock string and
     * STATUS_UNLOCKED to the lock string. Wi-Fi locks always get empty text.
     */
    private String printChannelStatus(int status) {
        if (getType() == DeviceType.WIFI_LOCK) {
            return "";
        }
        int stringId;
        switch (status) {
            case STATUS_LOCKED:
                stringId = R.string.lock_channel_unlock;
                break;
            case STATUS_UNLOCKED:
                stringId = R.string.lock_channel_lock;
                break;
            case STATUS_OPENING:
                stringId = R.string.lock_channel_unlocking;
                break;
            case STATUS_CLOSING:
                stringId = R.string.lock_channel_locking;
                break;
            default: // STATUS_OFFLINE, STATUS_CONNECTING
                return "";
        }
        return AppUtils.getString(stringId);
    }

    public boolean checkInoperableStatus(final Context ctx) {

        // Nothing to do.

        return false;
    }

    public boolean compareKeySchedules() {
        // Both sides are five-slot arrays by schedule ID. Each goes through the same sort before
        // Arrays.equals, which compares element by element with equals and treats two nulls as
        // equal. pickLocalKeySchedules needs localKeySchedules to be non-null.
        Schedule[] currentLockSchedules = pickLockKeySchedules();
        ByteUtils.sort(currentLockSchedules);
        Schedule[] lastLocalSchedules = pickLocalKeySchedules();
        ByteUtils.sort(lastLocalSchedules);
        return Arrays.equals(currentLockSchedules, lastLocalSchedules);
    }

    public int getAutoUnlockRadius() {
        return ext.getAutoUnlockRadius();
    }

    public int getAutoUnlockTimeout() {
        return ext.getAutoUnlockTimeout();
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public int getBleSignal() {
        return bleSignal;
    }

    public long getBleSignalTime() {
        return bleSignalTime;
    }

    public KdsLockCapabilities getCapabilities() {
        return capabilities;
    }

    public int getChannel() {
        return channel;
    }

    public int getDoorSensor() {
        return doorsensor;
    }

    public int getDoorSensorColorRes() {
        // Returns the accent color in the same two combinations where showDoorSensor picks an
        // alert icon: sensor 0 while unlocked, and sensor 1 while locked.
        switch (doorsensor) {
            case 0:
                if (getStatus() == STATUS_UNLOCKED) {
                    return AppUtils.getColor(R.color.afColorAccent);
                }
                break;
            case 1:
                if (getStatus() == STATUS_LOCKED) {
                    return AppUtils.getColor(R.color.afColorAccent);
                }
                break;
            default:
                break;
        }
        return AppUtils.getColor(R.color.afTextPrimary);
    }

    public ExtKdsLock getExt() {
        return ext;
    }

    public double getLatitude() {
        return ext.getLatitude();
    }

    public KdsLockKey[] getLocalKeySchedules() {
        return localKeySchedules;
    }

    public List<KdsLockKey> getLocalKeySchedulesList() {
        // Skips empty slots; needs localKeySchedules to be non-null, since the loop would
        // otherwise throw.
        List<KdsLockKey> locKeys = new ArrayList<KdsLockKey>();
        for (KdsLockKey locKey : getLocalKeySchedules()) {
            if (locKey != null) {
                locKeys.add(locKey);
            }
        }
        return locKeys;
    }

    public AlfredLockFunctions getLockFunctions() {
        return lockFunctions;
    }

    public AlfredLockStates getLockStates() {
        return lockStates;
    }

    public double getLongitude() {
        return ext.getLongitude();
    }

    public String getMasterID() {
        // The master ID is looked up from the global device list's assignment for this device ID;
        // isWifiAccessable treats an empty result as no master.
        return DeviceManagerFacade.getInstance().getDeviceList().getAssignedMasterID(getDeviceID());
    }

    public int getMaxAccessCardSupportNumber() {
        // The capability value is a Double truncated by intValue, so 30.9 gives 30; without the
        // capability the default is 100.
        if (capabilities != null && capabilities.getMaxAccessCard() != null) {
            Capability<Double> capability = capabilities.getMaxAccessCard();
            return capability.getValue().intValue();
        } else {
            return 100;
        }
    }

    public int getMaxFingerprintSupportNumber() {
        if (capabilities != null && capabilities.getMaxFingerprint() != null) {
            Capability<Double> capability = capabilities.getMaxFingerprint();
            return capability.getValue().intValue();
        } else {
            return 100;
        }
    }

    /**
     * Unknown key types give 0, so no index can be within range for them.
     */
    public int getMaxKeySupportNumber(byte value) {
        // 1: pin key, 2: fingerprint, 3: access card
        switch (value) {
            case 1:
                return getMaxPinKeySupportNumber();
            case 2:
                return getMaxFingerprintSupportNumber();
            case 3:
                return getMaxAccessCardSupportNumber();
            default:
                return 0;
        }
    }

    public int getMaxPinKeySupportNumber() {
        // Default is 20 PIN keys when the capability is absent.
        if (capabilities != null && capabilities.getMaxPinKey() != null) {
            Capability<Double> capability = capabilities.getMaxPinKey();
            return capability.getValue().intValue();
        } else {
            return 20;
        }
    }

    public int getMaxScheduleSupportNumber() {
        // Default is 5, which matches the five schedule slots used by the pick and set methods.
        if (capabilities != null && capabilities.getMaxSchedule() != null) {
            Capability<Double> capability = capabilities.getMaxSchedule();
            return capability.getValue().intValue();
        } else {
            return 5;
        }
    }

    public boolean hasFetchedNewVersion() {
        return fetchedNewVersion;
    }

    public boolean hasNewVersion() {
        return newVersion;
    }

    public boolean isAutoUnlockEnable() {
        // Reports false until details are ready, whatever ext holds; shared locks read the shared
        // key's flag instead of ext's.
        if (getDetailFlag() != 2) {
            return false;
        }
        return this.isShared() ? ext.getSharedKey().isAutoUnlockEnable() : ext.isAutoUnlockEnable();
    }

    public boolean isBound() {
        return bleDevice != null && bleDevice.isBound();
    }

    public boolean isDeviceDB1S() {
        return TextUtils.equals(this.getModel(), "DB1S");
    }

    public boolean isDeviceDB2() {
        return TextUtils.equals(this.getModel(), "DB2");
    }

    public boolean isDeviceDB2S() {
        return TextUtils.equals(this.getModel(), "DB2S");
    }

    public boolean isDeviceML2() {
        // DB2S counts as ML2 here, so it gets the ML2 index ranges and auto-lock handling.
        return TextUtils.equals(this.getModel(), "ML2") || TextUtils.equals(this.getModel(), "DB2S");
    }

    /**
     * ML2-family locks use 1-based indices (1..max) and others 0-based (0..max-1). With max 100,
     * an ML2 accepts 100 and rejects 0, while other models accept 0 and reject 100.
     */
    public boolean isLegalAccessCardIndex(int index) {
        if (isDeviceML2()) {
            return index > 0 && index <= getMaxAccessCardSupportNumber();
        } else {
            return index >= 0 && index < getMaxAccessCardSupportNumber();
        }
    }

    public boolean isLegalFingerprintIndex(int index) {
        if (isDeviceML2()) {
            return index > 0 && index <= getMaxFingerprintSupportNumber();
        } else {
            return index >= 0 && index < getMaxFingerprintSupportNumber();
        }
    }

    public boolean isLegalKeyIndex(byte keyType, int index) {
        switch (keyType) {
            case 1:
                return isLegalPinKeyIndex(index);
            case 2:
                return isLegalFingerprintIndex(index);
            case 3:
                return isLegalAccessCardIndex(index);
            default:
                return false;
        }
    }

    public boolean isLegalPinKeyIndex(int index) {
        if (isDeviceML2()) {
            return index > 0 && index <= getMaxPinKeySupportNumber();
        } else {
            return index >= 0 && index < getMaxPinKeySupportNumber();
        }
    }

    public boolean isLevelMaster() {
        if (ext == null) {
            return false;
        }
        // True for the owner, or for a shared user whose share is marked as master.
        return !this.isShared() || ext.isSharedMaster();
    }

    public boolean isSupportAccessCard() {
        // Shared users never get this. Capabilities win when present, and the Bluetooth function
        // flags are used only without them.
        if (this.isShared()) {
            return false;
        }
        if (capabilities != null) {
            Capability<Object> capability = capabilities.getAccessCard();
            return capability != null && capability.isSupport();
        } else if (lockFunctions != null) {
            return lockFunctions.isSupportAccessCard();
        } else {
            return false;
        }
    }

    public boolean isSupportAssignGateway() {
        // Only owner locks that are not Wi-Fi locks can be assigned a gateway.
        return !this.isShared() && getType() != DeviceType.WIFI_LOCK;
    }

    public boolean isSupportAutoUnlock() {
        if (!this.isLevelMaster()) {
            return false;
        }
        if (capabilities == null) {
            return false;
        }
        Capability<Object> capability = capabilities.getAutoUnlock();
        return capability != null && capability.isSupport();
    }

    public boolean isSupportAutolock() {
        if (capabilities == null) {
            return false;
        }
        Capability<Double> capability = capabilities.getAutoLock();
        return capability != null && capability.isSupport();
    }

    public boolean isSupportAwayMode() {
        if (!this.isLevelMaster()) {
            return false;
        }
        if (capabilities == null) {
            return false;
        }
        Capability<Double> capability = capabilities.getAwayMode();
        return capability != null && capability.isSupport();
    }

    public boolean isSupportBluetoothKey() {
        return getType() != DeviceType.WIFI_LOCK;
    }

    public boolean isSupportCorridorMode() {
        if (capabilities == null) {
            return false;
        }
        Capability<Double> capability = capabilities.getCorridorMode();
        return capability != null && capability.isSupport();
    }

    public boolean isSupportDoorSensor() {
        if (capabilities == null) {
            return false;
        }
        Capability<Double> capability = capabilities.getDoorsensor();
        return capability != null && capability.isSupport();
    }

    public boolean isSupportFingerprint() {
        if (this.isShared()) {
            return false;
        }
        if (capabilities != null) {
            Capability<Object> capability = capabilities.getFingerprint();
            return capability != null && capability.isSupport();
        } else if (lockFunctions != null) {
            return lockFunctions.isSupportFingerprint();
        } else {
            return false;
        }
    }

    public boolean isSupportInsidelock() {
        if (capabilities == null) {
            return false;
        }
        Capability<Double> capability = capabilities.getInsideLock();
        return capability != null && capability.isSupport();
    }

    public boolean isSupportPinKey() {
        return !this.isShared();
    }

    public boolean isSupportShareDevice() {
        // Shared users never can. Wi-Fi locks defer to isSupportTemporaryKey, which returns false,
        // so only owner non-Wi-Fi locks report true.
        if (this.isShared()) {
            return false;
        }
        if (getType() == DeviceType.WIFI_LOCK) {
            return isSupportTemporaryKey();
        } else {
            return true;
        }
    }

    public boolean isSupportTemporaryKey() {
        return false;
    }

    /**
     * Each check below must pass in order: details ready, Wi-Fi channel, and an assigned master. A
     * shared user also needs ext, a shared key, master rights and an enabled share.
     */
    public boolean isWifiAccessable() {
        if (getDetailFlag() != 2) {
            return false;
        }
        if (getChannel() != KdsLock.CHANNEL_WIFI) {
            return false;
        }
        if (TextUtils.isEmpty(getMasterID())) {
            return false;
        }
        if (!this.isShared()) {
            return true;
        }
        if (ext == null) {
            return false;
        }
        if (ext.getSharedKey() == null) {
            return false;
        }
        return ext.isSharedMaster() && ext.isSharedEnable();
    }

    public boolean isWifiOnline() {
        // Online over Wi-Fi means a settled locked or unlocked state; offline and in-progress
        // states don't count.
        return getChannel() == KdsLock.CHANNEL_WIFI && (getStatus() == STATUS_UNLOCKED || getStatus() == STATUS_LOCKED);
    }

    public boolean isWorking() {
        // True while a connection or lock action is in progress.
        return getStatus() == STATUS_CONNECTING || getStatus() == STATUS_OPENING || getStatus() == STATUS_CLOSING;
    }

    public Schedule[] pickLocalKeySchedules() {
        // Keys with schedule type outside 1..3 or schedule ID outside 0..4 are skipped. A later
        // key with the same ID overwrites an earlier one. Schedules are built in ext's time zone.
        Schedule[] currentLockSchedules = new Schedule[5];
        Arrays.fill(currentLockSchedules, null);
        for (KdsLockKey key : localKeySchedules) {
            if (key == null) {
                continue;
            }
            if (key.getScheduleType() < 1) {
                continue;
            }
            if (key.getScheduleType() > 3) {
                continue;
            }
            if (key.getScheduleID() < 0) {
                continue;
            }
            if (key.getScheduleID() >= currentLockSchedules.length) {
                continue;
            }
            currentLockSchedules[key.getScheduleID()] = key.getSchedule(ext.getTimeZone());
        }
        return currentLockSchedules;
    }

    public Schedule[] pickLockKeySchedules() {
        // Same slotting as pickLocalKeySchedules, but it reads the key list reported in ext.
        Schedule[] currentLockSchedules = new Schedule[5];
        Arrays.fill(currentLockSchedules, null);
        for (KdsLockKey key : ext.getKeys()) {
            if (key.getScheduleType() < 1) {
                continue;
            }
            if (key.getScheduleType() > 3) {
                continue;
            }
            if (key.getScheduleID() < 0) {
                continue;
            }
            if (key.getScheduleID() >= currentLockSchedules.length) {
                continue;
            }
            currentLockSchedules[key.getScheduleID()] = key.getSchedule(ext.getTimeZone());
        }
        return currentLockSchedules;
    }

    public String printAutoLock() {
        int stringId;
        switch (ext.getAutoLock()) {
            // Plain "on" depends on the model: ML2-family locks show the same short text as
            // on_30sec, and others show the generic turn-on text. Any unlisted value shows as off.
            case on:
                return isDeviceML2() ? AppUtils.getString(R.string.lock_auto_lock_value_1_short) : AppUtils.getString(R.string.common_turn_on);
            case on_30sec:
                stringId = R.string.lock_auto_lock_value_1_short;
                break;
            case on_60sec:
                stringId = R.string.lock_auto_lock_value_2_short;
                break;
            case on_2min:
                stringId = R.string.lock_auto_lock_value_3_short;
                break;
            case on_3min:
                stringId = R.string.lock_auto_lock_value_4_short;
                break;
            default:
                stringId = R.string.common_turn_off;
                break;
        }
        return AppUtils.getString(stringId);
    }

    public String printBatteryTime() {
        // A zero timestamp means never recorded. The value is in seconds (scaled to milliseconds
        // below) and is formatted in UTC, not the phone's zone.
        if (ext == null || ext.getBatteryTime() == 0L) {
            return null;
        }
        SimpleDateFormat batteryTimeFormat = new SimpleDateFormat(AppUtils.getString(R.string.device_power_update_format), AppUtils.getLocale());
        batteryTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return AppUtils.getString(R.string.device_power_update_tmpl, batteryTimeFormat.format(new Date(ext.getBatteryTime() * 1000L)));
    }

    public String printBleSignal() {
        // For example -67 prints "-67 dBm"; 0, the unset default, and positive values print "N/A".
        return 0 > bleSignal ? AppUtils.format("%d dBm", bleSignal) : "N/A";
    }

    public String printBleSignalTime() {
        // Formats the wall-clock signal time in the default time zone with a pattern from
        // resources.
        SimpleDateFormat signalTimeFormat = new SimpleDateFormat(AppUtils.getString(R.string.subdevice_signal_time_format), AppUtils.getLocale());
        return signalTimeFormat.format(new Date(bleSignalTime));
    }

    public String printBleSignalTimePretty() {
        if (bleSignalTime <= 0L) {
            return "N/A";
        }
        Calendar calendar = Calendar.getInstance();
        // Readings within 12 hours show the "nearly" text and older ones the full time. A
        // timestamp in the future gives a negative difference and also shows "nearly".
        long diffInMillis = calendar.getTimeInMillis() - bleSignalTime;
        if (diffInMillis > 43200000L) { // 12 * 60 * 60 * 1000
            return printBleSignalTime();
        } else {
            return AppUtils.getString(R.string.subdevice_signal_time_nearly);
        }
    }

    public String printChannel() {
        // Wi-Fi locks always say Wi-Fi; other locks say Wi-Fi only while on CHANNEL_WIFI.
        if (getType() == DeviceType.WIFI_LOCK) {
            return AppUtils.getString(R.string.lock_channel_wifi);
        }
        if (channel != KdsLock.CHANNEL_WIFI) {
            return AppUtils.getString(R.string.lock_channel_bluetooth);
        } else {
            return AppUtils.getString(R.string.lock_channel_wifi);
        }
    }

    public String printDoorSensor() {
        // With no sensor reading, or while connecting, opening or closing, the result is blank
        // text.
        if (doorsensor < 0) {
            return AppUtils.getString(R.string.common_blank);
        }
        String result = AppUtils.getString(R.string.common_blank);
        switch (getStatus()) {
            case STATUS_UNLOCKED:
            case STATUS_LOCKED:
                // The sensor text depends only on the sensor value (0 or not) once the lock is
                // settled.
                result = AppUtils.getString(doorsensor == 0 ? R.string.lock_sensor_status_locked : R.string.lock_sensor_status_unlocked);
                break;
            case STATUS_OFFLINE:
                result = AppUtils.getString(R.string.lock_sensor_status_disconnected);
                break;
            default:
                break;
        }
        return result;
    }

    public String printNormalStatus(int status) {
        int stringId;
        switch (status) {
            case STATUS_UNLOCKED:
                stringId = R.string.lock_status_unlocked;
                break;
            case STATUS_LOCKED:
                stringId = R.string.lock_status_locked;
                break;
            case STATUS_CONNECTING:
                stringId = R.string.lock_status_connecting;
                break;
            case STATUS_OPENING:
                stringId = R.string.lock_status_unlocking;
                break;
            case STATUS_CLOSING:
                stringId = R.string.lock_status_locking;
                break;
            case STATUS_OFFLINE:
            default:
                // Offline and unknown statuses read "fetching" for Wi-Fi locks and "offline" for
                // others.
                if (getType() == DeviceType.WIFI_LOCK) {
                    stringId = R.string.lock_status_fetching;
                } else {
                    stringId = R.string.lock_status_offline;
                }
                break;
        }
        return AppUtils.getString(stringId);
    }

    public String printStatus() {
        int stringId;
        // Flag 2 defers to the live status; 1 is fetching, 0 is init, and any other value, such as
        // the failure value 3, is abnormal.
        switch (getDetailFlag()) {
            case 2:
                return printNormalStatus(getStatus());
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

    public void recLastOperation() {
        // elapsedRealtime is monotonic and not moved by clock changes; sinceLastOperation
        // subtracts this mark.
        lastOperation = SystemClock.elapsedRealtime();
    }

    public void setAutoUnlockEnable(boolean enabled) {
        // Ignored until details are ready. It changes only the local copy and sends nothing to the
        // server.
        if (getDetailFlag() != 2) {
            return;
        }
        if (this.isShared()) {
            ext.getSharedKey().setAutoUnlockEnable(enabled);
        } else {
            ext.setAutoUnlockEnable(enabled);
        }
    }

    public void setAutoUnlockRadius(int autoUnlockRadius) {
        ext.setAutoUnlockRadius(autoUnlockRadius);
    }

    public void setAutoUnlockTimeout(int autoUnlockTimeout) {
        ext.setAutoUnlockTimeout(autoUnlockTimeout);
    }

    /**
     * Frame layout read here: bytes 4-7 function flags, 8-11 state flags, 12 voice, 13-14 language
     * as ASCII, and 15 battery. Bytes 0-3 are skipped, so data must be at least 16 bytes long.
     * Every ext field is overwritten, and the returned map holds only changed values plus the
     * battery entries.
     */
    public Map<String, Object> setBaseInfo(final byte[] data) {
        getDid();
        AppUtils.bytesToHex(data);
        int offset = 4;
        byte[] value4 = new byte[4];
        Map<String, Object> paramsMap = new HashMap<>();

        System.arraycopy(data, offset, value4, 0, 4);
        offset += 4;
        if (lockFunctions == null) {
            lockFunctions = new AlfredLockFunctions();
        }
        lockFunctions.setValue(AppUtils.bytesToInt(value4));
        lockFunctions.toString();

        System.arraycopy(data, offset, value4, 0, 4);
        offset += 4;
        if (lockStates == null) {
            lockStates = new AlfredLockStates();
        }
        lockStates.setValue(AppUtils.bytesToInt(value4));
        lockStates.toString();
        // Lock status comes straight from the main-lock state bit.
        if (lockStates.isMainLock()) {
            setStatus(STATUS_LOCKED);
        } else {
            setStatus(STATUS_UNLOCKED);
        }

        if (lockStates.isInsideLock() != ext.isInsideLock()) {
            // insidelock and admincodes are sent inverted (true becomes 0), while leavemode,
            // powersave and aislemode send true as 1.
            paramsMap.put("insidelock", lockStates.isInsideLock() ? 0 : 1);
        }
        ext.setInsideLock(lockStates.isInsideLock());

        // Sensor readings are kept only when the lock reports door-magnet support; otherwise the
        // sensor resets to -1.
        if (lockFunctions.isSupportDoorMagnet()) {
            doorsensor = lockStates.getDoorSensorValue();
        } else {
            doorsensor = -1;
        }

        if (lockStates.isInitialAdminCodes() != ext.isInitialAdminCodes()) {
            paramsMap.put("admincodes", lockStates.isInitialAdminCodes() ? 0 : 1);
        }
        ext.setAdminCodes(lockStates.isInitialAdminCodes());

        // ML2-family models don't take auto-lock from this frame; setParameterInfo sets it from
        // its own frame.
        if (isDeviceML2()) {
            debug("ML2 should read value from 0x17, skip!");
        } else {
            AutoLockValue autoLockValue = AutoLockValue.valueFrom(lockStates.isAutoLock());
            if (autoLockValue != ext.getAutoLock()) {
                paramsMap.put("autolock", autoLockValue.ordinal());
            }
            ext.setAutoLock(autoLockValue);
        }

        if (lockStates.isAwayMode() != ext.isAwayMode()) {
            paramsMap.put("leavemode", lockStates.isAwayMode() ? 1 : 0);
        }
        ext.setAwayMode(lockStates.isAwayMode());

        if (lockStates.isPowerSave() != ext.isPowerSave()) {
            paramsMap.put("powersave", lockStates.isPowerSave() ? 1 : 0);
        }
        ext.setPowerSave(lockStates.isPowerSave());

        if (lockStates.isCorridorMode() != ext.isCorridorMode()) {
            paramsMap.put("aislemode", lockStates.isCorridorMode() ? 1 : 0);
        }
        ext.setCorridorMode(lockStates.isCorridorMode());

        // The variable is reused for the voice byte, read unsigned so 0xFF gives 255.
        int offset16 = data[offset] & 0xFF;
        offset += 1;
        if (offset16 != ext.getVoice()) {
            paramsMap.put("voice", offset16);
        }
        ext.setVoice(offset16);

        byte[] value2 = new byte[2];
        System.arraycopy(data, offset, value2, 0, 2);
        offset += 2;
        String ascii16 = AppUtils.bytesToAscii(value2);
        Locale locale = new Locale(ascii16);
        String v1 = locale.getDisplayLanguage();
        if (!ascii16.equals(ext.getLanguage())) {
            paramsMap.put("language", ascii16);
        }
        ext.setLanguage(ascii16);

        // Only the low 7 bits hold the battery level, so 0xE4 gives 100. A 0 reading is stored as
        // 1.
        offset16 = 0x7F & data[offset]; // battery
        int battery = offset16 & 0xFF;
        if (battery <= 0) {
            battery = 1;
        }
        ext.recordBatteryTime();
        ext.setBattery(battery);
        // Battery and its time are always added, so the returned map is never empty.
        paramsMap.put("batterytime", ext.getBatteryTime());
        paramsMap.put("battery", ext.getBattery());

        // The time zone is updated only when the phone's default zone has different rules, not
        // just a different ID.
        if (!(TimeZone.getDefault().hasSameRules(ext.getTimeZone()))) {
            ext.setTimeZone(TimeZone.getDefault().getID());
            paramsMap.put("timezone", ext.showTimeZone());
        }

        return paramsMap;
    }

    public void setBleSignal(int bleSignal) {
        this.bleSignal = bleSignal;
    }

    public void setBleSignalTime(long bleSignalTime) {
        this.bleSignalTime = bleSignalTime;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setDoorSensor(int sensor) {
        this.doorsensor = sensor;
    }

    public void setFetchedNewVersion(boolean fetchedNewVersion) {
        this.fetchedNewVersion = fetchedNewVersion;
    }

    public void setLatitude(double latitude) {
        ext.setLatitude(latitude);
    }

    public void setLocalKeySchedule(KdsLockKey info) {
        // A no-op until setLocalKeySchedules has installed the slot array.
        if (localKeySchedules == null) {
            return;
        }
        // Schedule ID -1 clears every slot equal to info. IDs 0..4 store info in that slot, and
        // other IDs match no slot and are ignored.
        for (int i = 0; i < localKeySchedules.length; i++) {
            // schedule id -1: the key no longer holds a schedule slot
            if (info.getScheduleID() == -1) {
                if (localKeySchedules[i] != null && localKeySchedules[i].equals(info)) {
                    localKeySchedules[i] = null;
                }
            } else if (info.getScheduleID() == i) {
                localKeySchedules[i] = info;
            }
        }
    }

    public void setLocalKeySchedules(KdsLockKey[] localKeySchedules) {
        // Anything but exactly five slots clears the local schedules. Entries with index 255 are
        // treated as empty. The array is copied so later changes to the caller's array don't
        // affect these slots, though the key objects are shared.
        if (localKeySchedules == null || localKeySchedules.length != 5) {
            this.localKeySchedules = null;
        } else {
            // do copy
            KdsLockKey[] validKeySchedules = new KdsLockKey[localKeySchedules.length];
            Arrays.fill(validKeySchedules, null);
            for (int i = 0; i < localKeySchedules.length; i++) {
                if (localKeySchedules[i] != null && localKeySchedules[i].getIndex() != 255) {
                    validKeySchedules[i] = localKeySchedules[i];
                }
            }
            this.localKeySchedules = validKeySchedules;
        }
    }

    public void setLongitude(double longitude) {
        ext.setLongitude(longitude);
    }

    public void setNewVersion(boolean newVersion) {
        this.newVersion = newVersion;
    }

    public Map<String, Object> setParameterInfo(byte type, byte[] data) {
        trace("# Parameter 0x%02X info: %s", type, AppUtils.bytesToHex(data));
        Map<String, Object> paramsMap = new HashMap<>();
        // Byte 5 must echo the requested type, or an empty map is returned. Data must be at least
        // 7 bytes long.
        if ((int)data[5] != (int)type) {
            return paramsMap;
        }
        switch (type) {
            // Byte literals are signed, so 0x83 is written as -125. Byte 6 carries the value.
            case -125: { // 0x83: auto-lock setting
                AutoLockValue autoLockValue = AutoLockValue.fromSetValue(data[6]);
                if (autoLockValue != ext.getAutoLock()) {
                    paramsMap.put("autolock", autoLockValue.ordinal());
                }
                ext.setAutoLock(autoLockValue);
                break;
            }
            default:
                break;
        }
        return paramsMap;
    }

    public String showAutoUnlockTimeout() {
        // -1 means no time limit; any other value is put into the template.
        return ext.getAutoUnlockTimeout() == -1 ? AppUtils.getString(R.string.lock_auto_unlock_active_limit_forever) :
                AppUtils.getString(R.string.lock_auto_unlock_active_limit_tmpl, ext.getAutoUnlockTimeout());
    }

    public int showBleSignal() {
        // Thresholds in dBm: -90 gives icon 0, -80 icon 1, -60 icon 2 and -50 icon 3. The unset
        // value 0 also gives icon 3.
        if (bleSignal < -85) {
            return R.drawable.icon_signal_0;
        } else if (bleSignal < -70) {
            return R.drawable.icon_signal_1;
        } else if (bleSignal < -55) {
            return R.drawable.icon_signal_2;
        } else {
            return R.drawable.icon_signal_3;
        }
    }

    public int showBluetoothIcon() {
        if (isBleConnected()) {
            return R.drawable.icon_bluetooth_signal_3;
        } else {
            return R.drawable.icon_bluetooth_signal_0;
        }
    }

    /**
     * Wi-Fi always uses the strength icon. Bluetooth uses the connection icon, which depends only
     * on controller reachability.
     */
    public int showChannelIcon() {
        if (getType() == DeviceType.WIFI_LOCK) {
            return showBleSignal(); // always WiFi
        }
        if (channel != KdsLock.CHANNEL_WIFI) {
            return showBluetoothIcon();
        } else {
            return showBleSignal();
        }
    }

    public int showDoorSensor() {
        // The alert icons mark the mismatched combinations: sensor 0 while unlocked and sensor 1
        // while locked. Anything else, including -1 or in-progress states, fades the icon.
        switch (doorsensor) {
            case 0:
                if (getStatus() == STATUS_LOCKED) {
                    return R.drawable.icon_door_sensor_close;
                } else if (getStatus() == STATUS_UNLOCKED) {
                    return R.drawable.icon_door_sensor_close_alert;
                }
                break;
            case 1:
                if (getStatus() == STATUS_LOCKED) {
                    return R.drawable.icon_door_sensor_open_alert;
                } else if (getStatus() == STATUS_UNLOCKED) {
                    return R.drawable.icon_door_sensor_open;
                }
                break;
            default:
                break;
        }
        return R.drawable.icon_door_sensor_fade;
    }

    /**
     * The label only feeds the fetchDetails log lines.
     */
    public String showShared() {
        String result;
        if (!this.isShared()) {
            result = "Host";
        } else if (ext == null) {
            result = "Unknown";
        } else if (ext.isSharedMaster()) {
            result = "Family";
        } else {
            result = "Guest";
        }
        return result;
    }

    public long sinceLastOperation() {
        // If recLastOperation was never called, lastOperation is 0 and this returns the time since
        // boot.
        long value = SystemClock.elapsedRealtime() - lastOperation;
        return value;
    }

}
