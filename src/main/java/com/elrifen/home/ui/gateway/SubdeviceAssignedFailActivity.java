package com.elrifen.home.ui.gateway;

import com.elrifen.home.R;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.gatewaysettings.AssignFailFinishListener;

/**
 * Tells that the lock could not be assigned to the gateway.
 */
public class SubdeviceAssignedFailActivity extends BaseActivity {
    @Override
    public final void initViews() {
        setContentView(R.layout.activity_subdevice_assigned_fail);
        findViewById(R.id.btn_subdevice_assigned_finish).setOnClickListener(new AssignFailFinishListener(this));
    }
}
