/*
 * Passes a click on the tutorials screen to that activity's onUpdate, leaving what happens next to
 * the activity.
 */
package com.elrifen.jni.autounlock;

import android.view.View;

import com.elrifen.home.ui.autounlock.KdsLockAutoUnlockTutorialsActivity;

public final class TutorialsClickListener implements View.OnClickListener {

    public final KdsLockAutoUnlockTutorialsActivity activity;

    public TutorialsClickListener(KdsLockAutoUnlockTutorialsActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View v) {
        activity.onUpdate();
    }
}
