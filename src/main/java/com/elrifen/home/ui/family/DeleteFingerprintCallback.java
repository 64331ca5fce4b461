/*
 * Finishes a fingerprint deletion on the activity once the server replies, using the device and
 * key positions stored before the call. On success the fingerprint is taken out of the member's
 * keys and out of the device's fingerprint list, and the count and list are refreshed. Either
 * outcome clears the selection to -1 and dismisses the loading view, and a failure also shows its
 * message.
 */
package com.elrifen.home.ui.family;

import com.elrifen.home.model.FamilyKey;
import com.elrifen.home.model.FamilyMember;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.SnackbarUtils;

public final class DeleteFingerprintCallback extends ResponseHandler<FamilyMember> {
    public final MemberProfileActivity activity;

    public DeleteFingerprintCallback(MemberProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucc(FamilyMember member) {
        MemberDevice device = activity.devices.get(activity.selectedDeviceIndex);
        // This must run before removing by index, which would otherwise make this lookup hit the
        // next entry.
        FamilyKey key = (FamilyKey) device.getFingerprints().get(activity.selectedKeyIndex);
        activity.member.getKeys().remove(key);
        activity.fingerprintNumText.setText(String.valueOf(activity.member.pickKeys(4).size()));
        device.getFingerprints().remove(activity.selectedKeyIndex);
        device.getFingerprintAdapter().notifyDataSetChanged();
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
