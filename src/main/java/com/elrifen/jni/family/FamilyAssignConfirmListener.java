/*
 * Click listener for the assign screen's confirm button, which hands the adapter's current
 * selection to the activity.
 */
package com.elrifen.jni.family;

import android.view.View;

import com.elrifen.home.ui.family.FamilyMemberToAssignActivity;

public final class FamilyAssignConfirmListener implements View.OnClickListener {
    public final FamilyMemberToAssignActivity activity;

    public FamilyAssignConfirmListener(FamilyMemberToAssignActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FamilyMemberToAssignActivity activity = this.activity;
        // selectedPosition is read at click time, so it reflects the row last chosen in the
        // adapter.
        activity.selectMember(activity.adapter.selectedPosition);
    }
}
