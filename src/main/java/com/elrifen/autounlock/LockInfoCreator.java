/*
 * Parcelable factory for LockInfo: rebuilds one through its Parcel constructor and allocates typed
 * arrays.
 */
package com.elrifen.autounlock;

import android.os.Parcel;
import android.os.Parcelable;

public final class LockInfoCreator implements Parcelable.Creator<LockInfo> {

    @Override
    public LockInfo createFromParcel(Parcel source) {
        return new LockInfo(source);
    }

    @Override
    public LockInfo[] newArray(int size) {
        return new LockInfo[size];
    }

}
