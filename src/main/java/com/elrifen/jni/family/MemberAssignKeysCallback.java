/*
 * Handles the server reply to a key assignment. On success the returned keys are copied into the
 * screen's member and the screen closes; on failure the screen stays open and shows the error
 * message.
 */
package com.elrifen.jni.family;

import android.os.Handler;

import com.elrifen.home.model.FamilyMember;
import com.elrifen.home.ui.family.MemberAssignKeysActivity;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.SnackbarUtils;

public final class MemberAssignKeysCallback extends ResponseHandler<FamilyMember> {
    public final MemberAssignKeysActivity activity;

    public MemberAssignKeysCallback(MemberAssignKeysActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucc(FamilyMember newMember) {
        // Clearing and then adding replaces the keys in place, so every holder of this same member
        // object sees the new set.
        this.activity.member.getKeys().clear();
        this.activity.member.getKeys().addAll(newMember.getKeys());
        if (this.activity.reassigned) {
            // The task is posted before finish, so it runs 500 ms after the screen starts closing.
            new Handler().postDelayed(this.activity.pendingTask, 500);
        }
        this.activity.loading.dismiss();
        this.activity.finish();
    }

    @Override
    public void onFail(HttpFailure failure) {
        this.activity.loading.dismiss();
        SnackbarUtils.showMessage(this.activity.rootView, failure.message, -1);
    }
}
