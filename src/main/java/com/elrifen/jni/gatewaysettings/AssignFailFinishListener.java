/*
 * Click handler that closes the assignment-failure screen passed to its constructor by calling
 * finish on that activity each time the attached view is pressed.
 */
package com.elrifen.jni.gatewaysettings;

import android.view.View;

import com.elrifen.home.ui.gateway.SubdeviceAssignedFailActivity;

public final class AssignFailFinishListener implements View.OnClickListener {
    public final SubdeviceAssignedFailActivity activity;

    public AssignFailFinishListener(SubdeviceAssignedFailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
