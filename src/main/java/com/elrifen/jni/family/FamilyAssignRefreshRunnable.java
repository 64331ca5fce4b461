/*
 * Runnable that only redraws the assign screen's member list from its current data and fetches
 * nothing.
 */
package com.elrifen.jni.family;

import com.elrifen.home.ui.family.FamilyMemberToAssignActivity;

public final class FamilyAssignRefreshRunnable implements Runnable {
    public final FamilyMemberToAssignActivity activity;

    public FamilyAssignRefreshRunnable(FamilyMemberToAssignActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.adapter.notifyDataSetChanged();
    }
}
