/*
 * Click handler that switches the limit fragment from "forever" to "limited" and opens its picker.
 */
package com.elrifen.jni.autounlock;

import android.view.View;

import com.elrifen.home.ui.autounlock.AutoUnlockLimitFragment;
import com.elrifen.jni.picker.AutoUnlockManager;

public final class EnableAutoUnlockClickListener implements View.OnClickListener {
    public final AutoUnlockLimitFragment dialog;

    public EnableAutoUnlockClickListener(AutoUnlockLimitFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        AutoUnlockLimitFragment fragment = this.dialog;
        // The two checkboxes are flipped through setActivated, and the limit content is revealed
        // before the picker shows.
        fragment.foreverCheckbox.setActivated(false);
        fragment.limitCheckbox.setActivated(true);
        fragment.limitContent.setVisibility(View.VISIBLE);
        AutoUnlockManager picker = fragment.picker;
        // The fragment's picker must already exist, or this click fails.
        picker.show();
    }
}
