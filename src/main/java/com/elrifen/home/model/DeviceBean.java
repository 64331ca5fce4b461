package com.elrifen.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One device of the user's device list with the user's association to it. The association type
 * goes by the cloud key "conType", as in the unbind requests.
 */
public class DeviceBean implements Parcelable {
    @SerializedName("deviceId")
    private String deviceID;
    private int deviceType;
    private String mac;
    private String alias;
    @SerializedName("conType")
    private int assocType;
    private int assocStatus;
    @SerializedName("powersave")
    private int powerSave;

    // Local usage
    private transient boolean chosen;

    protected DeviceBean(Parcel in) {
        deviceID = in.readString();
        deviceType = in.readInt();
        mac = in.readString();
        alias = in.readString();
        assocType = in.readInt();
        assocStatus = in.readInt();
        powerSave = in.readInt();
        chosen = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceID);
        dest.writeInt(deviceType);
        dest.writeString(mac);
        dest.writeString(alias);
        dest.writeInt(assocType);
        dest.writeInt(assocStatus);
        dest.writeInt(powerSave);
        dest.writeByte((byte) (chosen ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceBean> CREATOR = new Creator<DeviceBean>() {
        @Override
        public DeviceBean createFromParcel(Parcel in) {
            return new DeviceBean(in);
        }

        @Override
        public DeviceBean[] newArray(int size) {
            return new DeviceBean[size];
        }
    };

    public String getDeviceID() {
        return deviceID;
    }

    public DeviceType getDeviceType() {
        return DeviceType.valueFrom(deviceType);
    }

    public String getMac() {
        return mac;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public DeviceAssocType getAssocType() {
        return DeviceAssocType.valueFrom(assocType);
    }

    public DeviceAssocStatus getAssocStatus() {
        return DeviceAssocStatus.valueFrom(assocStatus);
    }

    public boolean isPowerSave() {
        return powerSave == 1;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }
}
