/*
 * Click handler that selects the second of the schedule fragment's three checkboxes, the weekly
 * one.
 */
package com.elrifen.jni.sharedkeys;

import android.view.View;

import com.elrifen.home.ui.sharedkey.SharedKeyScheduleFragment;

public final class ActivateSecondClickListener implements View.OnClickListener {

    public final SharedKeyScheduleFragment owner;

    public ActivateSecondClickListener(SharedKeyScheduleFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        // Clicking an already activated box does nothing, so updateCheckboxes runs only on a real
        // change.
        if (owner.weeklyCheckbox.isActivated()) return;
        SharedKeyScheduleFragment.updateCheckboxes(owner, false, true, false);
    }
}
