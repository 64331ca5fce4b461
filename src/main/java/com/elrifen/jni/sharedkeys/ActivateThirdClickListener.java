/*
 * Click handler that selects the third of the schedule fragment's three checkboxes, the period
 * one.
 */
package com.elrifen.jni.sharedkeys;

import android.view.View;

import com.elrifen.home.ui.sharedkey.SharedKeyScheduleFragment;

public final class ActivateThirdClickListener implements View.OnClickListener {

    public final SharedKeyScheduleFragment owner;

    public ActivateThirdClickListener(SharedKeyScheduleFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        // Clicking an already activated box does nothing, so updateCheckboxes runs only on a real
        // change.
        if (owner.periodCheckbox.isActivated()) return;
        SharedKeyScheduleFragment.updateCheckboxes(owner, false, false, true);
    }
}
