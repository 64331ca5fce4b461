/*
 * Handles the reply to creating a member. On success the new member joins the facade's list, the
 * screen either reports back to its caller or moves on to key assignment, and it closes in both
 * cases. On failure the screen stays open and shows the server message.
 */
package com.elrifen.jni.family;

import android.content.Intent;

import com.elrifen.home.model.FamilyMember;
import com.elrifen.home.ui.family.MemberAssignKeysActivity;
import com.elrifen.home.ui.family.MemberCreateActivity;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.SnackbarUtils;

public final class MemberCreateCallback extends ResponseHandler<FamilyMember> {
    public final MemberCreateActivity activity;

    public MemberCreateCallback(MemberCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucc(FamilyMember newMember) {
        DeviceManagerFacade.getInstance().getFamilyMembers().add(newMember);
        // The list is put back in order right after the add.
        DeviceManagerFacade.getInstance().refreshFamily();
        // With the SimpleCreate extra the caller just gets RESULT_OK (-1); otherwise key
        // assignment opens for the new member's id.
        if (this.activity.getIntent().getBooleanExtra("SimpleCreate", false)) {
            this.activity.setResult(-1);
        } else {
            Intent intent = new Intent(this.activity, MemberAssignKeysActivity.class);
            intent.putExtra("PersonID", newMember.getId());
            this.activity.startActivity(intent);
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
