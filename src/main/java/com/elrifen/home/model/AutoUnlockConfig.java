package com.elrifen.home.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elrifen.autounlock.LockInfo;

/**
 * A lock's one-touch auto-unlock setup: the geofence (centre, radius in metres), how long the
 * unlock stays armed, and what is needed to connect and authenticate over BLE. Configs are equal
 * when their device IDs are.
 */
public class AutoUnlockConfig implements Parcelable {
    /**
     * Metres from the centre beyond which the phone counts as having left the area.
     */
    private static final int BUFFER_ZONE = 1000;

    private String did;
    private String deviceID;
    private String alias;
    private String model;
    private String mac;
    private boolean shared;
    private double latitude;
    private double longitude;
    private int radius;
    private int timeout;
    private byte[] systemID;
    private byte[] password1;
    private byte[] password2;

    public AutoUnlockConfig() {
    }

    protected AutoUnlockConfig(Parcel in) {
        did = in.readString();
        deviceID = in.readString();
        alias = in.readString();
        model = in.readString();
        mac = in.readString();
        shared = in.readByte() != 0;
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readInt();
        timeout = in.readInt();
        systemID = in.createByteArray();
        password1 = in.createByteArray();
        password2 = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(did);
        dest.writeString(deviceID);
        dest.writeString(alias);
        dest.writeString(model);
        dest.writeString(mac);
        dest.writeByte((byte) (shared ? 1 : 0));
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(radius);
        dest.writeInt(timeout);
        dest.writeByteArray(systemID);
        dest.writeByteArray(password1);
        dest.writeByteArray(password2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AutoUnlockConfig> CREATOR = new Creator<AutoUnlockConfig>() {
        @Override
        public AutoUnlockConfig createFromParcel(Parcel in) {
            return new AutoUnlockConfig(in);
        }

        @Override
        public AutoUnlockConfig[] newArray(int size) {
            return new AutoUnlockConfig[size];
        }
    };

    /**
     * Metres from the geofence centre to the given point.
     */
    public double distance(double latitude, double longitude) {
        float[] results = new float[1];
        Location.distanceBetween(this.latitude, this.longitude, latitude, longitude, results);
        return results[0];
    }

    /**
     * The lock identity to connect to over BLE.
     */
    public LockInfo getBleLock() {
        LockInfo lockInfo = new LockInfo(did, deviceID, mac);
        lockInfo.systemId = systemID;
        lockInfo.password1 = password1;
        lockInfo.password2 = password2;
        return lockInfo;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AutoUnlockConfig) {
            return TextUtils.equals(deviceID, ((AutoUnlockConfig) obj).deviceID);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return deviceID == null ? 0 : deviceID.hashCode();
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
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

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getBufferZone() {
        return BUFFER_ZONE;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public byte[] getSystemID() {
        return systemID;
    }

    public void setSystemID(byte[] systemID) {
        this.systemID = systemID;
    }

    public byte[] getPassword1() {
        return password1;
    }

    public void setPassword1(byte[] password1) {
        this.password1 = password1;
    }

    public byte[] getPassword2() {
        return password2;
    }

    public void setPassword2(byte[] password2) {
        this.password2 = password2;
    }
}
