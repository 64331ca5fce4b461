/*
 * Maps a click on one of two auto-lock options to setAutoLock. Mode 0 chooses on_60sec, and any
 * other mode, negatives included, chooses on_3min.
 */
package com.elrifen.jni.kdslock;

import android.view.View;

import com.elrifen.home.model.AutoLockValue;
import com.elrifen.home.ui.kdslock.KdsLockAutoLockActivity;

public final class AutoLockOption2ClickListener implements View.OnClickListener {
    /**
     * Fixed at construction. Only zero picks the first option; every other value falls to the
     * default branch.
     */
    public final int mode;
    public final KdsLockAutoLockActivity activity;

    public AutoLockOption2ClickListener(KdsLockAutoLockActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                activity.setAutoLock(AutoLockValue.on_60sec);
                break;
            default:
                activity.setAutoLock(AutoLockValue.on_3min);
        }
    }
}
