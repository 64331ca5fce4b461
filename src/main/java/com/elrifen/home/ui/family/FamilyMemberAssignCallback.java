/*
 * Handles the result of a member-assignment request for FamilyMemberToAssignActivity by writing
 * into that activity's public fields. On failure the adapter is pointed back at the activity's
 * current member list and an AssignNotifyRunnable carrying the message is posted to the UI thread.
 * On success the members are reloaded first, and only then is the list refresh posted.
 */
package com.elrifen.home.ui.family;

import com.elrifen.jni.async.ResultCallback;
import com.elrifen.jni.family.AssignNotifyRunnable;

public final class FamilyMemberAssignCallback implements ResultCallback {

    public final FamilyMemberToAssignActivity activity;

    public FamilyMemberAssignCallback(final FamilyMemberToAssignActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFail(final Object failure) {
        // The failure object is cast to String, so any other failure type throws
        // ClassCastException here.
        final String message = (String) failure;
        activity.adapter.members = activity.members;
        activity.runOnUiThread(new AssignNotifyRunnable(this, message));
    }

    @Override
    public final void onSucc(Object result) {
        // loadMembers() runs on the calling thread, before anything is posted, so the adapter has
        // the new list by the time the refresh runs.
        activity.members = activity.loadMembers();
        activity.adapter.members = activity.members;
        activity.runOnUiThread(new Runnable() {

            @Override
            public final void run() {
                activity.adapter.notifyDataSetChanged();
            }

        });
    }

}
