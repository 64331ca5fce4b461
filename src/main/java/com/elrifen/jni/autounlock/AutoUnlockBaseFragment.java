/*
 * Fragment base that forwards geofence checks to its host activity. onAttach stores the host in
 * ui, so checkGeofence2 works only after attach.
 */
package com.elrifen.jni.autounlock;

import android.content.Context;

import com.elrifen.jni.kdslock.BaseKdsLockFragment;

public abstract class AutoUnlockBaseFragment extends BaseKdsLockFragment implements GeofenceChecker {
    public GeofenceChecker ui;

    @Override
    public final void checkGeofence2(final String args) {
        this.ui.checkGeofence2(args);
    }

    @Override
    public void onAttach(final Context context) {
        // The host is checked before super.onAttach so a wrong host fails at once rather than on
        // the first geofence call.
        if (!(context instanceof GeofenceChecker)) {
            throw new ClassCastException(context.toString() + " must implement IBaseAutoUnlockUI");
        }
        this.ui = (GeofenceChecker)context;
        super.onAttach(context);
    }
}
