/*
 * Plays the click animation on the fragment's share button. If at least 2000 ms have passed since
 * the lock's last operation, it opens FamilyMemberToShareActivity with the fragment's ID as the
 * "LockID" extra; otherwise it records the skip via logChunks and stops.
 */
package com.elrifen.jni.kdslock;

import android.content.Intent;
import android.view.View;

import com.elrifen.home.ui.family.FamilyMemberToShareActivity;
import com.elrifen.jni.helpers.ApiHolder;

public final class ShareMemberClickListener implements View.OnClickListener {
    public final KdsLockFragment fragment;

    public ShareMemberClickListener(KdsLockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.shareButton.startAnimation(ApiHolder.clickAnimation());
        long lastOperationDelay = this.fragment.lock.sinceLastOperation();
        // Strictly under 2000 ms is skipped: 1500 ms returns early, while 2000 ms proceeds.
        if (lastOperationDelay < 2000L) {
            this.fragment.logChunks("Just " + lastOperationDelay + " milliseconds since the last operate, skip!");
            return;
        }
        Intent intent = new Intent(this.fragment.getActivity(), FamilyMemberToShareActivity.class);
        intent.putExtra("LockID", this.fragment.getID());
        this.fragment.startActivity(intent);
    }
}
