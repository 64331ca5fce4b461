/*
 * Handles the result of a lock config update. Both outcomes redraw the config view, and a failure
 * also shows its payload, which must be a String, in a snackbar.
 */
package com.elrifen.jni.autounlock;

import com.elrifen.home.ui.autounlock.KdsLockAutoUnlockActivity;
import com.elrifen.jni.async.Converter;
import com.elrifen.jni.util.SnackbarUtils;

public final class RemoveGeofenceCallback implements Converter {

    public final KdsLockAutoUnlockActivity activity;

    public RemoveGeofenceCallback(KdsLockAutoUnlockActivity activity) { this.activity = activity; }

    @Override
    public final void onFail(Object o) {
        String error = (String) o;
        activity.refreshConfigView();
        SnackbarUtils.showMessage(activity.contentView, error, 0);
    }
    @Override
    public final void onSucc(Object o) { activity.refreshConfigView(); }
}
