/*
 * Refreshes the settings activity's list of shared key owners from the response and shows how many
 * there are on the Bluetooth keys row.
 */
package com.elrifen.jni.kdslock;

import com.elrifen.home.model.SharedKeyOwnership;
import com.elrifen.home.ui.kdslock.KdsLockSettingsActivity;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;

public final class OwnersCallback extends ResponseHandler<SharedKeyOwnership> {
    public final KdsLockSettingsActivity activity;

    public OwnersCallback(KdsLockSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSucc(SharedKeyOwnership response) {
        SharedKeyOwnership result = (SharedKeyOwnership) response;
        // Clearing and refilling keeps the same list object that the activity already holds.
        // Example: a response with three owners sets the description to 3.
        activity.sharedKeyOwnership.getOwners().clear();
        activity.sharedKeyOwnership.getOwners().addAll(result.getOwners());
        activity.bluetoothKeysView.setDescription(String.valueOf(activity.sharedKeyOwnership.getOwners().size()));
    }

    @Override
    public final void onFail(HttpFailure failure) {
        HttpFailure error = (HttpFailure) failure;
    }
}
