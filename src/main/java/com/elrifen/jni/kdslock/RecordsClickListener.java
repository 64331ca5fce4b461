/*
 * Opens the access records screen for the lock fragment's lock, after playing the click animation
 * on the records view. A shared lock with sharing disabled, or a click within 2000 ms of the last
 * lock operation, is skipped with a log line instead.
 */
package com.elrifen.jni.kdslock;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockRecordsActivity;
import com.elrifen.jni.helpers.ApiHolder;

public final class RecordsClickListener implements View.OnClickListener {
    public final KdsLockFragment owner;

    public RecordsClickListener(KdsLockFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String s;
        var row = owner;
        row.recordsView.startAnimation(ApiHolder.clickAnimation());
        if (row.lock.isShared() && !row.lock.getExt().isSharedEnable()) {
            s = "Shared device is disabled now, skip!";
            row.logChunkList(s);
        } else {
            var differ = row.lock.sinceLastOperation();
            // For example, 800 ms logs "Just 800 milliseconds since the last operate, skip!" and
            // nothing opens.
            if (differ < 2000) {
                s = "Just " + differ + " milliseconds since the last operate, skip!";
                row.logChunks(s);
            } else {
                var intent = new Intent(row.getActivity(), KdsLockRecordsActivity.class);
                intent.putExtra("LockID", row.getID());
                row.startActivity(intent);
            }
        }
    }
}
