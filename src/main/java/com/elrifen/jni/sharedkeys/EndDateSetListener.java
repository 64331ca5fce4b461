/*
 * Turns an end date chosen in the picker into a Date through the fragment's combineDateTime, and
 * shows it in the summary label with the picker title format.
 */
package com.elrifen.jni.sharedkeys;

import com.elrifen.home.ui.sharedkey.SharedKeyScheduleFragment;
import com.elrifen.jni.picker.OnPickedListener;

import java.util.Date;

public final class EndDateSetListener implements OnPickedListener {

    public final SharedKeyScheduleFragment owner;

    public EndDateSetListener(SharedKeyScheduleFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onPicked(int year, int month, int day) {
        Date target = SharedKeyScheduleFragment.combineDateTime(owner, year, month, day);
        // A null result leaves the label unchanged.
        if (target != null) {
            owner.summaryLabel.setText(owner.pickerTitleFormat.format(target));
        }
    }
}
