/*
 * Receives the result of an asynchronous call for FamilyMemberToShareActivity. On success it
 * reloads the members and hands the new list to the adapter before posting the redraw to the UI
 * thread; on failure it keeps the current list and posts a ShareNotifyRunnable with the error
 * message.
 */
package com.elrifen.home.ui.family;

import com.elrifen.jni.async.ResultCallback;
import com.elrifen.jni.family.ShareNotifyRunnable;

public final class ShareCallback implements ResultCallback {

    public final FamilyMemberToShareActivity activity;

    public ShareCallback(FamilyMemberToShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucc(Object data) {
        activity.members = activity.loadMembers();
        activity.adapter.members = activity.members;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onFail(Object error) {
        // The error object is cast to String, so any other type throws here.
        String errmsg = (String)error;
        activity.adapter.members = activity.members;
        activity.runOnUiThread(new ShareNotifyRunnable(this, errmsg));
    }
}
