package com.elrifen.home.ui.gateway;

import com.elrifen.home.R;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.gatewaysettings.AssignSuccessFinishListener;

/**
 * Tells that the lock is now assigned to the gateway.
 */
public class SubdeviceAssignedSuccessActivity extends BaseActivity {
    @Override
    public final void initViews() {
        setContentView(R.layout.activity_subdevice_assigned_success);
        findViewById(R.id.btn_subdevice_assigned_finish).setOnClickListener(new AssignSuccessFinishListener(this));
    }
}
