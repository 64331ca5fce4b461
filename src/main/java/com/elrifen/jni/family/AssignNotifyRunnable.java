/*
 * Runnable that redraws the assign screen's member list and then shows a message snackbar on that
 * screen's root view, reaching both through the callback's activity.
 */
package com.elrifen.jni.family;

import com.elrifen.home.ui.family.FamilyMemberAssignCallback;
import com.elrifen.jni.util.SnackbarUtils;

public final class AssignNotifyRunnable implements Runnable {
    public final FamilyMemberAssignCallback owner;
    public final String message;

    public AssignNotifyRunnable(FamilyMemberAssignCallback owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        this.owner.activity.adapter.notifyDataSetChanged();
        SnackbarUtils.showMessage(this.owner.activity.rootView, this.message, -1);
    }
}
