/*
 * Click handler that selects the first of the schedule fragment's three checkboxes, the forever
 * one.
 */
package com.elrifen.jni.sharedkeys;

import android.view.View;

import com.elrifen.home.ui.sharedkey.SharedKeyScheduleFragment;

public final class ActivateFirstClickListener implements View.OnClickListener {

    public final SharedKeyScheduleFragment owner;

    public ActivateFirstClickListener(SharedKeyScheduleFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        // Clicking an already activated box does nothing, so updateCheckboxes runs only on a real
        // change.
        if (owner.foreverCheckbox.isActivated()) return;
        SharedKeyScheduleFragment.updateCheckboxes(owner, true, false, false);
    }
}
