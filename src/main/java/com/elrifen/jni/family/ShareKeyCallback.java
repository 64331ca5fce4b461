/*
 * Handles the reply to sharing a key with a member. On success the returned share becomes that
 * member's only shared key, the share screen's list is rebuilt and redrawn, and the share is
 * opened through ApiHolder. On failure the server message is shown and the list is left alone.
 */
package com.elrifen.jni.family;

import com.elrifen.home.model.FamilyMember;
import com.elrifen.home.model.SharedKey;
import com.elrifen.home.ui.family.FamilyMemberToShareActivity;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.SnackbarUtils;

import java.util.ArrayList;

public final class ShareKeyCallback extends ResponseHandler<SharedKey> {
    public final FamilyMemberToShareActivity activity;

    public ShareKeyCallback(FamilyMemberToShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucc(SharedKey share) {
        FamilyMember pr = DeviceManagerFacade.getInstance().getFamilyMember(share.getPid());
        // Clearing first leaves each member with at most one shared key after a share.
        pr.getSharedKeys().clear();
        pr.getSharedKeys().add(share);
        this.activity.members = this.activity.loadMembers();
        // The cast requires loadMembers to return an ArrayList; any other List type would throw
        // ClassCastException.
        this.activity.adapter.members = (ArrayList) this.activity.members;
        this.activity.adapter.notifyDataSetChanged();
        this.activity.loading.dismiss();
        ApiHolder.openSharedKey(this.activity, share);
    }

    @Override
    public void onFail(HttpFailure failure) {
        this.activity.loading.dismiss();
        SnackbarUtils.showMessage(this.activity.rootView, failure.message, -1);
    }
}
