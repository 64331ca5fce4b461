/*
 * Forwards a click on the access card create view to the activity's createKey. The listener holds
 * no other state, so it only works while that activity is alive.
 */
package com.elrifen.jni.kdslock;

import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockAccessCardCreateActivity;

public final class AccessCardCreateClickListener implements View.OnClickListener {
    public final KdsLockAccessCardCreateActivity activity;

    public AccessCardCreateClickListener(KdsLockAccessCardCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.createKey();
    }
}
