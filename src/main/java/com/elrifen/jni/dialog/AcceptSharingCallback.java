/*
 * Handles the HTTP result of accepting an incoming shared key, reaching the dialog and its
 * activity through parent.holder.dialog. On success it opens KdsSharedLockRenameActivity with the
 * device ID from the accept response and the key ID and name from the pending
 * AgreementSettings.incomingShare, then clears that share and closes the dialog. On failure it
 * also clears the share, shows a NotifyDialog with the failure message and closes the dialog.
 */
package com.elrifen.jni.dialog;

import android.content.Intent;

import com.elrifen.home.R;
import com.elrifen.home.model.AcceptSharingResponse;
import com.elrifen.home.ui.kdslock.KdsSharedLockRenameActivity;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.state.AgreementSettings;
import com.elrifen.jni.util.AppUtils;
import com.google.gson.JsonObject;

public final class AcceptSharingCallback extends ResponseHandler<JsonObject> {
    public final SharedKeyDialog.AcceptClickListener.AcceptRequestCallback parent;
    public final AcceptSharingResponse acceptResponse;

    public AcceptSharingCallback(SharedKeyDialog.AcceptClickListener.AcceptRequestCallback parent, AcceptSharingResponse acceptResponse) {
        this.parent = parent;
        this.acceptResponse = acceptResponse;
    }

    @Override
    public void onSucc(JsonObject response) {
        Intent intent = new Intent(parent.holder.dialog.activity, KdsSharedLockRenameActivity.class);
        intent.putExtra("DeviceID", acceptResponse.getDeviceID());
        // incomingShare is read here before it is set to null below; putting the clear first would
        // make these getters throw NullPointerException.
        intent.putExtra("SharedKeyID", AgreementSettings.incomingShare.getKid());
        intent.putExtra("SharedKeyName", AgreementSettings.incomingShare.getdName());
        parent.holder.dialog.activity.startActivity(intent);
        // Cleared on both outcomes, so no pending share is left in the static field once this
        // request has finished.
        AgreementSettings.incomingShare = null;
        parent.holder.dialog.dismiss();
    }

    @Override
    public void onFail(HttpFailure failure) {
        AgreementSettings.incomingShare = null;
        new NotifyDialog(parent.holder.dialog.activity, AppUtils.getString(R.string.shared_key_accept_error_title), failure.message).show();
        parent.holder.dialog.dismiss();
    }
}
