/*
 * Handles the server reply to a family member profile edit for the given screen. On success it
 * copies the returned name into the screen's member, dismisses the loading indicator and closes
 * the screen. On failure it dismisses the indicator and shows the failure message in a snackbar on
 * the screen's root view.
 */
package com.elrifen.jni.family;

import com.elrifen.home.model.FamilyMember;
import com.elrifen.home.ui.family.MemberProfileEditActivity;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.util.SnackbarUtils;

public final class MemberProfileEditCallback extends ResponseHandler<FamilyMember> {
    public final MemberProfileEditActivity activity;

    public MemberProfileEditCallback(final MemberProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFail(final HttpFailure failure) {
        activity.loading.dismiss();
        SnackbarUtils.showMessage(activity.rootView, failure.message, -1);
    }

    @Override
    public final void onSucc(final FamilyMember member) {
        // Only the name is taken from the response. activity.member must be non-null here, or
        // setName throws before the dismiss and finish steps run.
        activity.member.setName(member.getName());
        activity.loading.dismiss();
        activity.finish();
    }

}
