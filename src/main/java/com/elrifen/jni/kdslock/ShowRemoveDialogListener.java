/*
 * Click listener that shows the basic settings activity's remove dialog, which must already be
 * built when a click arrives since only show is called on it.
 */
package com.elrifen.jni.kdslock;

import android.view.View;

import com.elrifen.home.ui.kdslock.KdsLockBasicSettingsActivity;

public final class ShowRemoveDialogListener implements View.OnClickListener {
    public final KdsLockBasicSettingsActivity activity;

    public ShowRemoveDialogListener(KdsLockBasicSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.removeDialog.show();
    }
}
