/*
 * Handles the reply to removing a shared key, found through the activity's selected device and key
 * indices. On success the key leaves the member's shared keys and the device's list, the count is
 * set from the member's remaining shared keys, and the view refreshes. Both outcomes reset the
 * selection to -1 and hide the loading view, and a failure also shows its message.
 */
package com.elrifen.home.ui.family;

import com.elrifen.home.model.SharedKey;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.SnackbarUtils;
import com.google.gson.JsonObject;

public final class DeleteSharedKeyCallback extends ResponseHandler<JsonObject> {
    public final MemberProfileActivity activity;

    public DeleteSharedKeyCallback(MemberProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucc(JsonObject member) {
        MemberDevice device = activity.devices.get(activity.selectedDeviceIndex);
        SharedKey key = (SharedKey) device.getSharedKeys().get(activity.selectedKeyIndex);
        activity.member.getSharedKeys().remove(key);
        activity.sharedKeyNumText.setText(String.valueOf(activity.member.getSharedKeys().size()));
        device.getSharedKeys().remove(activity.selectedKeyIndex);
        // Refreshes the activity's adapter rather than a per-device adapter, as the other deletion
        // callbacks do.
        activity.adapter.notifyDataSetChanged();
        activity.selectedDeviceIndex = -1;
        activity.selectedKeyIndex = -1;
        activity.loading.dismiss();
    }

    @Override
    public void onFail(HttpFailure failure) {
        activity.selectedDeviceIndex = -1;
        activity.selectedKeyIndex = -1;
        activity.loading.dismiss();
        SnackbarUtils.showMessage(activity.rootView, failure.message, -1);
    }
}
