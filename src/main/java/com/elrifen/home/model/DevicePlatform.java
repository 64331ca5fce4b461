package com.elrifen.home.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * BLE chip vendor of a lock; it decides the OTA method and some characteristics. The cloud keeps
 * it as an integer code.
 */
public enum DevicePlatform implements Parcelable {
    TI(1),
    Cypress(2);

    private final int code;

    DevicePlatform(int code) {
        this.code = code;
    }

    public int toCode() {
        return code;
    }

    /**
     * Unknown codes give null.
     */
    public static DevicePlatform valueFrom(int code) {
        for (DevicePlatform platform : values()) {
            if (platform.code == code) return platform;
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
    }

    public static final Creator<DevicePlatform> CREATOR = new Creator<DevicePlatform>() {
        @Override
        public DevicePlatform createFromParcel(Parcel in) {
            return valueFrom(in.readInt());
        }

        @Override
        public DevicePlatform[] newArray(int size) {
            return new DevicePlatform[size];
        }
    };
}
