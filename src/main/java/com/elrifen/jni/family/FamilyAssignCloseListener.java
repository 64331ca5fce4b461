/*
 * Click listener that closes the assign screen by finishing its activity, without setting a result
 * or sending a request.
 */
package com.elrifen.jni.family;

import android.view.View;

import com.elrifen.home.ui.family.FamilyMemberToAssignActivity;

public final class FamilyAssignCloseListener implements View.OnClickListener {
    public final FamilyMemberToAssignActivity activity;

    public FamilyAssignCloseListener(FamilyMemberToAssignActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
