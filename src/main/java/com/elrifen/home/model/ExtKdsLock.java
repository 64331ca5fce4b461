package com.elrifen.home.model;

import android.text.TextUtils;

import com.elrifen.home.R;
import com.elrifen.jni.util.AppUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * A lock's cloud "extend" data: identity and keys for BLE, firmware versions, settings and, for a
 * guest, the shared key. Mode flags are stored as the cloud's 0/1 values; "insidelock" and
 * "admincodes" are inverted (0 means on). Passwords and the system ID are hex strings.
 */
public class ExtKdsLock implements Serializable {
    private static final long serialVersionUID = -3512766046377190834L;

    @SerializedName("name")
    private String name;
    @SerializedName("bluetoothname")
    private String bluetoothName;
    @SerializedName("platform")
    private int platform;
    @SerializedName("modelnum")
    private String modelNumber;
    @SerializedName("fwversion")
    private String firmwareVer;
    @SerializedName("hardversion")
    private String hardwareVer;
    @SerializedName("softversion")
    private String softwareVer;
    @SerializedName("systemId")
    private String systemID;
    @SerializedName("password1")
    private String password1;
    @SerializedName("password2")
    private String password2;
    @SerializedName("timezone")
    private String timeZone;
    @SerializedName("moduleid")
    private String moduleID;

    @SerializedName("insidelock")
    private int insideLock = 1;
    @SerializedName("admincodes")
    private int adminCodes = 1;
    @SerializedName("leavemode")
    private int awayMode;
    @SerializedName("powersave")
    private int powerSave;
    @SerializedName("aislemode")
    private int corridorMode;
    @SerializedName("safemode")
    private int safeMode;
    @SerializedName("autolock")
    private int autoLock;
    @SerializedName("voice")
    private int voice;
    @SerializedName("language")
    private String language;
    @SerializedName("battery")
    private int battery;
    @SerializedName("batterytime")
    private long batteryTime;
    @SerializedName("pushenable")
    private int pushEnable;

    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("autounlock")
    private int autoUnlockEnable;
    @SerializedName("autounlockradius")
    private int autoUnlockRadius;
    @SerializedName("autounlocktimeout")
    private int autoUnlockTimeout;

    @SerializedName("keys")
    private List<KdsLockKey> keys = new ArrayList<>();
    @SerializedName("sharekey")
    private SharedKey sharedKey;

    private static Map<String, Object> convert(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    public static Map<String, Object> convertAutoUnlockEnable(boolean enabled) {
        return convert("autounlock", enabled ? 1 : 0);
    }

    public static Map<String, Object> convertLatitude(double latitude) {
        return convert("latitude", latitude);
    }

    public static Map<String, Object> convertLongitude(double longitude) {
        return convert("longitude", longitude);
    }

    public static Map<String, Object> convertAutoUnlockRadius(int radius) {
        return convert("autounlockradius", radius);
    }

    public static Map<String, Object> convertAutoUnlockTimeout(int timeout) {
        return convert("autounlocktimeout", timeout);
    }

    /**
     * The lock's keys of one type (0 PIN, 3 access card, 4 fingerprint).
     */
    public List<KdsLockKey> pickKeys(int type) {
        List<KdsLockKey> result = new ArrayList<>();
        for (KdsLockKey key : keys) {
            if (key.getType() == type) result.add(key);
        }
        return result;
    }

    public void removeKeys(int type) {
        Iterator<KdsLockKey> iterator = keys.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getType() == type) iterator.remove();
        }
    }

    /**
     * Orders the keys by type, then index.
     */
    public void sortKeys() {
        Collections.sort(keys, new Comparator<KdsLockKey>() {
            @Override
            public int compare(KdsLockKey k1, KdsLockKey k2) {
                return k1.getType() != k2.getType() ? k1.getType() - k2.getType() : k1.getIndex() - k2.getIndex();
            }
        });
    }

    /**
     * Stamps the battery reading with the current local time in seconds (UTC plus the zone
     * offset), as the lock keeps its times.
     */
    public void recordBatteryTime() {
        long now = System.currentTimeMillis();
        batteryTime = (now + TimeZone.getDefault().getOffset(now)) / 1000L;
    }

    /**
     * A guest holding a family-level shared key.
     */
    public boolean isSharedMaster() {
        return sharedKey != null && SharedKey.Level.fromValue(sharedKey.getLevel()) == SharedKey.Level.FAMILY;
    }

    public boolean isSharedEnable() {
        return sharedKey != null && sharedKey.isEnable();
    }

    public boolean hasPassword2() {
        return !TextUtils.isEmpty(password2);
    }

    public String showTimeZone() {
        return timeZone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public DevicePlatform getPlatform() {
        return DevicePlatform.valueFrom(platform);
    }

    public void setPlatform(DevicePlatform platform) {
        this.platform = platform.toCode();
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getFirmwareVer() {
        return firmwareVer;
    }

    public void setFirmwareVer(String firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    public String getHardwareVer() {
        return hardwareVer;
    }

    public void setHardwareVer(String hardwareVer) {
        this.hardwareVer = hardwareVer;
    }

    public String getSoftwareVer() {
        return softwareVer;
    }

    public void setSoftwareVer(String softwareVer) {
        this.softwareVer = softwareVer;
    }

    public byte[] getSystemID() {
        return AppUtils.hexToBytes(systemID);
    }

    public String getSystemIDString() {
        return systemID;
    }

    public void setSystemID(byte[] systemID) {
        this.systemID = AppUtils.bytesToHex(systemID);
    }

    public byte[] getPassword1() {
        return AppUtils.hexToBytes(password1);
    }

    public byte[] getPassword2() {
        return AppUtils.hexToBytes(password2);
    }

    public String getPassword2String() {
        return password2;
    }

    public void setPassword2(byte[] password2) {
        this.password2 = AppUtils.bytesToHex(password2);
    }

    public void setPassword2(String password2) {
        this.password2 = password2;
    }

    public TimeZone getTimeZone() {
        return TimeZone.getTimeZone(timeZone);
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getModuleID() {
        return moduleID;
    }

    public boolean isInsideLock() {
        return insideLock == 0;
    }

    public void setInsideLock(boolean insideLock) {
        this.insideLock = insideLock ? 0 : 1;
    }

    public boolean isInitialAdminCodes() {
        return adminCodes == 0;
    }

    public void setAdminCodes(boolean initial) {
        this.adminCodes = initial ? 0 : 1;
    }

    public boolean isAwayMode() {
        return awayMode == 1;
    }

    public void setAwayMode(boolean awayMode) {
        this.awayMode = awayMode ? 1 : 0;
    }

    public boolean isPowerSave() {
        return powerSave == 1;
    }

    public void setPowerSave(boolean powerSave) {
        this.powerSave = powerSave ? 1 : 0;
    }

    public boolean isCorridorMode() {
        return corridorMode == 1;
    }

    public void setCorridorMode(boolean corridorMode) {
        this.corridorMode = corridorMode ? 1 : 0;
    }

    public void setSafeMode(boolean safeMode) {
        this.safeMode = safeMode ? 1 : 0;
    }

    public AutoLockValue getAutoLock() {
        return AutoLockValue.fromSetValue((byte) autoLock);
    }

    public void setAutoLock(AutoLockValue autoLock) {
        this.autoLock = autoLock.ordinal();
    }

    public int getVoice() {
        return voice;
    }

    public void setVoice(int voice) {
        this.voice = voice;
    }

    /**
     * The volume level 0 to 2 in words.
     */
    public String showVoice() {
        return AppUtils.getString(voice == 0 ? R.string.lock_voice_mute : voice == 1 ? R.string.lock_voice_low : R.string.lock_voice_high);
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public long getBatteryTime() {
        return batteryTime;
    }

    public boolean isPushEnable() {
        return pushEnable == 1;
    }

    public void setPushEnable(boolean pushEnable) {
        this.pushEnable = pushEnable ? 1 : 0;
    }

    public String showPushEnable() {
        return AppUtils.getString(isPushEnable() ? R.string.common_turn_on : R.string.common_turn_off);
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isAutoUnlockEnable() {
        return autoUnlockEnable == 1;
    }

    public void setAutoUnlockEnable(boolean enabled) {
        this.autoUnlockEnable = enabled ? 1 : 0;
    }

    public int getAutoUnlockRadius() {
        return autoUnlockRadius;
    }

    public void setAutoUnlockRadius(int autoUnlockRadius) {
        this.autoUnlockRadius = autoUnlockRadius;
    }

    public int getAutoUnlockTimeout() {
        return autoUnlockTimeout;
    }

    public void setAutoUnlockTimeout(int autoUnlockTimeout) {
        this.autoUnlockTimeout = autoUnlockTimeout;
    }

    public List<KdsLockKey> getKeys() {
        return keys;
    }

    public void setKeys(List<KdsLockKey> keys) {
        this.keys = keys;
    }

    public void addKeys(List<KdsLockKey> keys) {
        this.keys.addAll(keys);
    }

    public SharedKey getSharedKey() {
        return sharedKey;
    }
}
