/*
 * Completes deleting a PIN key after the server call returns, addressing it through the activity's
 * selected device and key indices. Success drops the key from the member, recomputes the PIN
 * count, removes the row from the device's PIN list and refreshes that list. Success and failure
 * both reset the selection to -1 and close the loading view, and failure also reports the message
 * in a snackbar.
 */
package com.elrifen.home.ui.family;

import com.elrifen.home.model.FamilyKey;
import com.elrifen.home.model.FamilyMember;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.SnackbarUtils;

public final class DeletePinKeyCallback extends ResponseHandler<FamilyMember> {
    public final MemberProfileActivity activity;

    public DeletePinKeyCallback(MemberProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucc(FamilyMember member) {
        MemberDevice device = activity.devices.get(activity.selectedDeviceIndex);
        // The key is read here, ahead of the index removal, so it is the entry the user selected.
        FamilyKey key = (FamilyKey) device.getPinKeys().get(activity.selectedKeyIndex);
        activity.member.getKeys().remove(key);
        activity.pinKeyNumText.setText(String.valueOf(activity.member.pickKeys(0).size()));
        device.getPinKeys().remove(activity.selectedKeyIndex);
        device.getPinKeyAdapter().notifyDataSetChanged();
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
