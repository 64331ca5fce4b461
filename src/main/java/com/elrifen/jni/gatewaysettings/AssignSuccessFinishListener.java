/*
 * Click handler that closes the assignment-success screen passed to its constructor by calling
 * finish on that activity each time the attached view is pressed.
 */
package com.elrifen.jni.gatewaysettings;

import android.view.View;

import com.elrifen.home.ui.gateway.SubdeviceAssignedSuccessActivity;

public final class AssignSuccessFinishListener implements View.OnClickListener {
    public final SubdeviceAssignedSuccessActivity activity;

    public AssignSuccessFinishListener(SubdeviceAssignedSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
