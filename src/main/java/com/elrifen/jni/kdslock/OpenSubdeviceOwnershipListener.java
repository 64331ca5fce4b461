/*
 * Click handler that opens the subdevice ownership screen for the basic settings activity's lock.
 * It passes the door-lock type value, the device ID and whether the lock is shared as extras.
 */
package com.elrifen.jni.kdslock;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.model.DeviceType;
import com.elrifen.home.ui.gateway.SubdeviceOwnershipActivity;
import com.elrifen.home.ui.kdslock.KdsLockBasicSettingsActivity;

public final class OpenSubdeviceOwnershipListener implements View.OnClickListener {
    public OpenSubdeviceOwnershipListener(KdsLockBasicSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, SubdeviceOwnershipActivity.class);
        intent.putExtra("DeviceType", DeviceType.DOOR_LOCK.toValue());
        intent.putExtra("DeviceID", activity.lock.getDeviceID());
        intent.putExtra("IsShared", activity.lock.isShared());
        activity.startActivity(intent);
    }

    public final KdsLockBasicSettingsActivity activity;
}
