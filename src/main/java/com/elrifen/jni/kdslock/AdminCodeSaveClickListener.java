/*
 * When the save control is clicked, this queues the activity's saveTask through addTask instead of
 * saving inside the click handler.
 */
package com.elrifen.jni.kdslock;

import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockChangeAdminCodesActivity;

public final class AdminCodeSaveClickListener implements View.OnClickListener {
    public final KdsLockChangeAdminCodesActivity activity;

    public AdminCodeSaveClickListener(KdsLockChangeAdminCodesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.addTask(activity.saveTask);
    }
}
