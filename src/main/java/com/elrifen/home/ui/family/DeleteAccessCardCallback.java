/*
 * Applies the server's answer to deleting one access card, located by the device and key indices
 * the activity set before the request. Success removes that card from the member and from the
 * device's card list, updates the count text and list, then resets both indices to -1. Failure
 * only resets them, hides the loading view and shows the error message.
 */
package com.elrifen.home.ui.family;

import com.elrifen.home.model.FamilyKey;
import com.elrifen.home.model.FamilyMember;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.SnackbarUtils;

public final class DeleteAccessCardCallback extends ResponseHandler<FamilyMember> {
    public final MemberProfileActivity activity;

    public DeleteAccessCardCallback(MemberProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucc(FamilyMember member) {
        MemberDevice device = activity.devices.get(activity.selectedDeviceIndex);
        // The card is fetched before the removal by index below, because that removal shifts later
        // entries.
        FamilyKey key = (FamilyKey) device.getAccessCards().get(activity.selectedKeyIndex);
        activity.member.getKeys().remove(key);
        activity.accessCardNumText.setText(String.valueOf(activity.member.pickKeys(3).size()));
        device.getAccessCards().remove(activity.selectedKeyIndex);
        device.getAccessCardAdapter().notifyDataSetChanged();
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
