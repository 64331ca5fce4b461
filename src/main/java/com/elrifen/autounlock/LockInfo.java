/*
 * Holds one lock's identity, platform, time zone and credential bytes in Parcelable form so it can
 * be passed between Android components. It is built from a KdsLock or from three strings, and
 * LockInfoCreator rebuilds it from a Parcel. Equality and hash depend only on deviceId.
 */
package com.elrifen.autounlock;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elrifen.home.model.DevicePlatform;
import com.elrifen.home.model.KdsLock;

import java.util.TimeZone;

public final class LockInfo implements Parcelable {

    public static final Creator<LockInfo> CREATOR = new LockInfoCreator();

    public String did;             // KdsLock.did
    public String deviceId;        // 用于区分设备，KdsLock.deviceId
    public String mac;

    public DevicePlatform platform;
    public TimeZone timeZone;

    public byte[] systemId;
    public byte[] password1;
    public byte[] password2;

    public LockInfo(KdsLock lock) {
        did = lock.getDid();
        deviceId = lock.getDeviceID();
        mac = lock.getMac();
        // Without ext, only the three identity strings are set; platform, timeZone and the byte
        // arrays stay null.
        if (lock.getExt() == null) return;
        platform = lock.getExt().getPlatform();
        timeZone = lock.getExt().getTimeZone();
        systemId = lock.getExt().getSystemID();
        password1 = lock.getExt().getPassword1();
        password2 = lock.getExt().getPassword2();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other misreads every later field.
     */
    public LockInfo(Parcel in) {
        did = in.readString();
        deviceId = in.readString();
        mac = in.readString();
        platform = in.readParcelable(DevicePlatform.class.getClassLoader());
        String timeZoneId = in.readString();
        // The zone travels as its ID string, and a null zone stays null.
        timeZone = timeZoneId == null ? null : TimeZone.getTimeZone(timeZoneId);
        systemId = in.createByteArray();
        password1 = in.createByteArray();
        password2 = in.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LockInfo) {
            String deviceId1 = ((LockInfo) obj).deviceId;
            // A null or empty deviceId makes this object unequal to every LockInfo, itself
            // included.
            if (TextUtils.isEmpty(deviceId)) return false;
            return deviceId.equals(deviceId1);
        }
        // Objects that are not a LockInfo fall back to identity equality; hashCode rests on
        // deviceId to match.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal objects share a non-empty deviceId and therefore the same
        // hash.
        return deviceId == null ? 0 : deviceId.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(did);
        dest.writeString(deviceId);
        dest.writeString(mac);
        dest.writeParcelable(platform, flags);
        dest.writeString(timeZone == null ? null : timeZone.getID());
        dest.writeByteArray(systemId);
        dest.writeByteArray(password1);
        dest.writeByteArray(password2);
    }

    /**
     * Leaves platform, timeZone and the three byte arrays null.
     */
    public LockInfo(String did, String deviceId, String mac) {
        this.did = did;
        this.deviceId = deviceId;
        this.mac = mac;
    }
}
