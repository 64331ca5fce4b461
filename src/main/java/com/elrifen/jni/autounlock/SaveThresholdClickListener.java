/*
 * Click handler that points the limit fragment's picker at its current limit and shows it.
 */
package com.elrifen.jni.autounlock;

import android.view.View;

import com.elrifen.home.ui.autounlock.AutoUnlockLimitFragment;
import com.elrifen.jni.picker.AutoUnlockManager;

public final class SaveThresholdClickListener implements View.OnClickListener {
    public final AutoUnlockLimitFragment dialog;

    public SaveThresholdClickListener(AutoUnlockLimitFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        AutoUnlockLimitFragment fragment = this.dialog;
        AutoUnlockManager picker = fragment.picker;
        int limit;

        // Turns the limit into a picker index by subtracting 5, so a limit of 30 selects item 25.
        // A limit below 5 gives a negative index.
        limit = fragment.limit - 5;
        picker.config.option1 = limit;
        // The wheel is moved to the new selection before the picker shows.
        picker.applyCurrentItems();
        fragment.picker.show();
    }
}
