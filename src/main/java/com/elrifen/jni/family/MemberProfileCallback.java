/*
 * Handles a member profile reply by closing the loading dialog. Success uses no data from the
 * reply, and failure also shows the server message on the profile screen.
 */
package com.elrifen.jni.family;

import com.elrifen.home.model.FamilyMember;
import com.elrifen.home.ui.family.MemberProfileActivity;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.SnackbarUtils;

public final class MemberProfileCallback extends ResponseHandler<FamilyMember> {
    public final MemberProfileActivity activity;

    public MemberProfileCallback(MemberProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucc(FamilyMember data) {
        this.activity.loading.dismiss();
    }

    @Override
    public void onFail(HttpFailure failure) {
        this.activity.loading.dismiss();
        SnackbarUtils.showMessage(this.activity.rootView, failure.message, -1);
    }
}
