/*
 * Holds one Wi-Fi hotspot as Gson reads it from the fields ssid, open and signal. It can travel
 * through an Android Parcel. It sorts with the strongest signal first, and equal signals are
 * ordered by SSID in descending order.
 */
package com.elrifen.home.ui.add.gateway;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

class WifiHotspotBean implements Comparable, Parcelable {
    @SerializedName("ssid")
    String ssid;

    @SerializedName("open")
    int open;

    @SerializedName("signal")
    int signal;

    /**
     * Reads the fields in the order writeToParcel writes them: ssid, open, signal. Changing one
     * order without the other scrambles the values.
     */
    protected WifiHotspotBean(Parcel in) {
        ssid = in.readString();
        open = in.readInt();
        signal = in.readInt();
    }

    @Override
    public int compareTo(@NonNull Object o) {
        WifiHotspotBean bean = (WifiHotspotBean) o;
        // The arguments are swapped so a higher signal sorts earlier; for example, signals 80 and
        // 40 put the 80 hotspot first.
        int signalCompare = Integer.compare(bean.signal, this.signal);
        if(signalCompare == 0) {
            return bean.ssid.compareTo(this.ssid);
        } else {
            return signalCompare;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeInt(open);
        dest.writeInt(signal);
    }

    public static final Creator<WifiHotspotBean> CREATOR = new Creator<WifiHotspotBean>() {
        @Override
        public WifiHotspotBean createFromParcel(Parcel in) {
            return new WifiHotspotBean(in);
        }

        @Override
        public WifiHotspotBean[] newArray(int size) {
            return new WifiHotspotBean[size];
        }
    };
}
