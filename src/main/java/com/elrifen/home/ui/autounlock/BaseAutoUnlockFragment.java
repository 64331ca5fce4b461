/*
 * Lets auto-unlock fragments offer BaseAutoUnlockUI by forwarding each call to the host activity.
 * onAttach requires that the host implements the interface and stores it before any call is
 * forwarded.
 */
package com.elrifen.home.ui.autounlock;

import android.content.Context;

import com.elrifen.home.ui.kdslock.BaseKdsLockFragment;

public abstract class BaseAutoUnlockFragment extends BaseKdsLockFragment
        implements BaseAutoUnlockUI {

    private BaseAutoUnlockUI autoUnlockUI;


    @Override
    public void onAttach(Context context) {
        if (!(context instanceof BaseAutoUnlockUI)) {
            throw new ClassCastException(context.toString() + " must implement IBaseAutoUnlockUI");
        }
        autoUnlockUI = (BaseAutoUnlockUI) context;
        super.onAttach(context);
    }

    @Override
    public final void updateBatteryOptimizationTip() {
        autoUnlockUI.updateBatteryOptimizationTip();
    }

    @Override
    public final void checkGeofence(String lockDeviceID) {
        autoUnlockUI.checkGeofence(lockDeviceID);
    }
}
